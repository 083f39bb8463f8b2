/*
 * Builds one OkHttp client and one Retrofit instance lazily, on first use. Every service they
 * create sends requests to XK_SERVER_URL through SignInterceptor, parses JSON with Gson and runs
 * callbacks on the UI thread through AsyncExecutor.
 */
package com.valmelor.gamesdk.internal.http

import com.valmelor.gamesdk.internal.AppConfig
import com.valmelor.gamesdk.internal.AsyncExecutor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    @JvmStatic
    val okHttpClient: OkHttpClient by lazy {
        // Every service shares this client, so every request passes SignInterceptor.
        OkHttpClient.Builder().addInterceptor(SignInterceptor()).build()
    }

    // Answers come back on the main thread, as Retrofit gives them on Android.
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(AppConfig.getServerUrl())
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { AsyncExecutor.runOnUiThread(it::run) }
            .build()
    }

    internal val apiService: ApiService by lazy { createService(ApiService::class.java) }

    @JvmStatic
    fun <T> createService(service: Class<T>): T = retrofit.create(service)
}
