/*
 * Contract through which plugins reach the host SDK. They read app identity and context, drive the
 * floater, and report login, payment, exit and registration outcomes back. Factory supplies the
 * implementation, and PluginHostFactory provides it.
 */
package com.valmelor.gamesdk.internal

import android.app.Activity
import android.content.Context
import android.support.annotation.Keep
import com.valmelor.gamesdk.UserToken
import com.valmelor.gamesdk.internal.floater.Floater

@Keep
interface PluginHost {

    fun getAppId(): Int

    fun getAppKey(): String

    fun getChannelId(): String

    fun getContext(): Context

    fun getMainActivity(): Activity?

    fun setFloaterImpl(floater: Floater)

    fun toggleFloater()

    fun updateFloater()

    fun logout()

    fun onLoginSuccess(userToken: UserToken)

    fun onLoginFailed()

    fun onExitGame()

    fun onPaySuccess(amount: Int)

    fun onPayFailed(error: String)

    fun onNewRegisterUser()

    @Keep
    interface Factory {
        fun create(): PluginHost
    }

}
