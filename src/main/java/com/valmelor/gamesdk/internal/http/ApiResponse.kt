package com.valmelor.gamesdk.internal.http

/**
 * The server's JSON envelope.
 */
class ApiResponse<T>(val code: Int, val message: String, val data: T?)
