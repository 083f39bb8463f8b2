/*
 * Success holds data, Error holds a message and a code that defaults to -1, and Nil holds nothing.
 */
package com.valmelor.gamesdk.internal.http

abstract class ApiResult<out T> {

    class Success<out T>(val data: T) : ApiResult<T>()

    class Error(val message: String, val code: Int = -1) : ApiResult<Nothing>()

    class Nil : ApiResult<Nothing>()
}
