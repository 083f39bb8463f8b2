/*
 * Asks the server for the latest app version and passes it to the caller's block when its
 * versionCode is higher than the installed one. Every outcome of the Retrofit call becomes an
 * ApiResult and goes to handleResponse, which acts only on Success. Errors and empty data end
 * silently, and cancelled calls are dropped before that point.
 */
package com.valmelor.gamesdk.internal

import com.valmelor.gamesdk.internal.http.ApiClient
import com.valmelor.gamesdk.internal.http.ApiResponse
import com.valmelor.gamesdk.internal.http.ApiResult
import com.valmelor.gamesdk.util.Logger
import com.valmelor.gamesdk.util.getAppVersionCode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.SocketTimeoutException

/**
 * 版本更新检查
 */
private const val logTag = "VersionManager"


/**
 * 检查更新
 */
fun checkUpdate(block: (version: AppVersion) -> Unit) {
    ApiClient.apiService.checkUpdate().enqueue(object : Callback<ApiResponse<AppVersion>> {
        override fun onFailure(call: Call<ApiResponse<AppVersion>>, tr: Throwable) {
            tr.printStackTrace()
            // A cancelled call is not reported, not even as an error.
            if (call.isCanceled) {
                return
            }
            val message = if (tr is SocketTimeoutException) {
                Constants.ERR_CONNECT_TIMEOUT
            } else {
                Constants.ERR_CONNECT
            }
            handleResponse(ApiResult.Error(message))
        }

        override fun onResponse(call: Call<ApiResponse<AppVersion>>, resp: Response<ApiResponse<AppVersion>>) {
            if (call.isCanceled) {
                return
            }
            if (!resp.isSuccessful) {
                handleResponse(ApiResult.Error(Constants.ERR_SERVICE))
                return
            }
            val body = resp.body()
            when {
                body == null -> handleResponse(ApiResult.Error(Constants.ERR_CONNECT))
                // A non-zero code means the server rejected the request, and its own message and
                // code are kept.
                body.code != 0 -> handleResponse(ApiResult.Error(body.message, body.code))
                body.data == null -> handleResponse(ApiResult.Nil())
                else -> handleResponse(ApiResult.Success(body.data))
            }
        }


        fun handleResponse(result: ApiResult<AppVersion>) {
            if (result is ApiResult.Success) {
                val version = result.data
                val appVersionCode = getAppVersionCode(AppContext.getContext())
                // Plugin upgrades are checked on every successful reply, whatever the version
                // comparison gives.
                PluginLoader.checkUpgrades(AppContext.getContext(), version.plugins)
                // Strictly greater: server 12 against installed 11 calls block, while 11 against
                // 11 does nothing.
                if (version.versionCode > appVersionCode) {
                    Logger.debug(logTag, "Has a new version.")
                    block(version)
                }
            }
        }
    })
}
