/*
 * Reports a one-time device activation to the backend and records in Prefs that it succeeded, so
 * later calls skip the request. reportActivation reads the ACTIVATED flag and, if it is unset,
 * sends the device IMEI and MAC address through ApiClient asynchronously. Each callback path turns
 * the outcome into an ApiResult before deciding whether to set the flag. Prefs must be usable when
 * this is called, since its first access reaches PluginHostFactory for a Context.
 */
package com.valmelor.gamesdk.internal

import android.content.Context
import com.valmelor.gamesdk.internal.http.ApiClient
import com.valmelor.gamesdk.internal.http.ApiResponse
import com.valmelor.gamesdk.internal.http.ApiResult
import com.valmelor.gamesdk.util.Logger
import com.valmelor.gamesdk.util.getImei
import com.valmelor.gamesdk.util.getMacAddress
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object ActivationReporter {

    private const val ACTIVATED_KEY = "ACTIVATED"

    @JvmStatic
    fun reportActivation(context: Context) {
        // Until a response sets the flag, every call sends a new request, so calls made before the
        // first reply each reach the server.
        if (!Prefs.getBoolean(ACTIVATED_KEY)) {
            ApiClient.apiService.activate(getImei(context), getMacAddress(context))
                .enqueue(object : Callback<ApiResponse<Void>> {
                    // Only a Success or Nil result marks the device as activated.
                    override fun onFailure(call: Call<ApiResponse<Void>>, tr: Throwable) {
                        tr.printStackTrace()
                        // A cancelled call produces no result and leaves the flag untouched.
                        if (!call.isCanceled) {
                            // A SocketTimeoutException maps to the timeout message, and any other
                            // throwable gets the generic connection message.
                            val message = when (tr) {
                                is SocketTimeoutException -> Constants.ERR_CONNECT_TIMEOUT
                                else -> Constants.ERR_CONNECT
                            }
                            val result: ApiResult<*> = ApiResult.Error(message)
                            // An Error never matches this test, so transport failures leave the
                            // flag unset and the next reportActivation call tries again.
                            if (result is ApiResult.Success<*> || result is ApiResult.Nil) {
                                Logger.debug("Activation", "Report activate success.")
                                Prefs.putBoolean(ACTIVATED_KEY, true)
                            }
                        }
                    }

                    override fun onResponse(call: Call<ApiResponse<Void>>, resp: Response<ApiResponse<Void>>) {
                        if (!call.isCanceled) {
                            // A non-2xx HTTP status becomes ERR_SERVICE, and like every Error path
                            // below it returns without setting the flag.
                            if (!resp.isSuccessful) {
                                val message = Constants.ERR_SERVICE
                                val result: ApiResult<*> = ApiResult.Error(message)
                                if (result is ApiResult.Success<*> || result is ApiResult.Nil) {
                                    Logger.debug("Activation", "Report activate success.")
                                    Prefs.putBoolean(ACTIVATED_KEY, true)
                                }
                                return
                            }
                            val body = resp.body()
                            // A 2xx reply with no body is treated as a connection failure.
                            if (body == null) {
                                val message = Constants.ERR_CONNECT
                                val result: ApiResult<*> = ApiResult.Error(message)
                                if (result is ApiResult.Success<*> || result is ApiResult.Nil) {
                                    Logger.debug("Activation", "Report activate success.")
                                    Prefs.putBoolean(ACTIVATED_KEY, true)
                                }
                                return
                            }
                            // The server signals success with code 0, and any other code keeps the
                            // server's message and code in the Error.
                            if (body.code != 0) {
                                val message = body.message
                                val result: ApiResult<*> = ApiResult.Error(message, body.code)
                                if (result is ApiResult.Success<*> || result is ApiResult.Nil) {
                                    Logger.debug("Activation", "Report activate success.")
                                    Prefs.putBoolean(ACTIVATED_KEY, true)
                                }
                                return
                            }
                            val data = body.data
                            // With code 0, a null data still counts as success through Nil, which
                            // is the normal case here because the body's data type is Void.
                            val result: ApiResult<*> =
                                if (data == null) ApiResult.Nil() else ApiResult.Success(data)
                            if (result is ApiResult.Success<*> || result is ApiResult.Nil) {
                                Logger.debug("Activation", "Report activate success.")
                                Prefs.putBoolean(ACTIVATED_KEY, true)
                            }
                        }
                    }
                })
        }
    }

}
