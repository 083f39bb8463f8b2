/*
 * Declares the Retrofit endpoints the SDK posts to as URL-encoded forms. Each @Field name becomes
 * a form key that SignInterceptor later reads, extends and signs before sending. Paths are
 * relative and resolve against the base URL that ApiClient gives Retrofit.
 */
package com.valmelor.gamesdk.internal.http

import com.valmelor.gamesdk.internal.AppConfig
import com.valmelor.gamesdk.internal.AppVersion
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

internal interface ApiService {


    /**
     * Its path ends in crash, so SignInterceptor signs only four fixed fields and adds no common
     * parameters. The appid default is read from AppConfig at each call.
     */
    @FormUrlEncoded
    @POST("userinfoingame/crash")
    fun crashReport(@Field("crash_log") crashLog: String, @Field("mobile_model") mobileModel: String, @Field("version") version: String, @Field("appid") appId: Int = AppConfig.getAppId()): Call<ApiResponse<Nothing?>>

    @FormUrlEncoded
    @POST("game/activate")
    fun activate(@Field("device") device: String, @Field("mac") mac: String): Call<ApiResponse<Void>>

    @FormUrlEncoded
    @POST("game/updateGame")
    fun checkUpdate(@Field("appid") appId: Int = AppConfig.getAppId()): Call<ApiResponse<AppVersion>>

    @FormUrlEncoded
    @POST("userinfoingame/gameDuration")
    fun reportDuration(@Field("duration") duration:Int,
                       @Field("userid") userId:String,
                       @Field("sessionid")token:String): Call<ApiResponse<Nothing?>>

    @FormUrlEncoded
    @POST("userinfoingame/updateGameRolev2")
    fun updateGameRole(@FieldMap params: Map<String,String>):Call<ApiResponse<Void>>



}
