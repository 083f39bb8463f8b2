/*
 * Callback contract for SDK events: login and payment results, logout and game exit, registered
 * through XKGameSdk.registerEventsReceiver.
 */
package com.valmelor.gamesdk

import android.support.annotation.Keep

@Keep
interface EventsReceiver {

    fun onLoginSuccess(userToken: UserToken)

    fun onLoginFailed()

    fun onPaySuccess()

    fun onPayFailed(message: String)

    fun onLogout()

    fun onExitGame()
}
