/*
 * Builds a Retrofit service through ApiClient, and @Keep stops shrinkers from removing the
 * function.
 */
package com.valmelor.gamesdk.internal.http

import android.support.annotation.Keep

@Keep
fun <T> createHttpService(service: Class<T>): T {
    return ApiClient.createService(service)
}
