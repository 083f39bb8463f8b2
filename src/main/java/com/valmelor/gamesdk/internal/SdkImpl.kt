/*
 * Declares the boundary between XKGameSdk and its implementation, so the public object only
 * forwards. The calls fall into three groups: Application setup, the main Activity's lifecycle and
 * permission results, and the player's actions. The outcomes of those actions return to the game
 * through the registered EventsReceiver.
 */
package com.valmelor.gamesdk.internal

import android.app.Activity
import android.content.Context
import com.valmelor.gamesdk.EventsReceiver
import com.valmelor.gamesdk.PayRequest
import com.valmelor.gamesdk.RoleInfo
import com.valmelor.gamesdk.UserToken

/**
 * The calls XKGameSdk delegates to; GameSdkImpl implements them.
 */
interface SdkImpl {

    /**
     * Comes before initialize, as ExampleApp calls them.
     */
    fun attachBaseContext(base: Context)

    fun initialize(context: Context)

    fun showExitGuide()

    fun getUserToken(): UserToken?

    fun showLogin()

    fun pay(payRequest: PayRequest)

    fun logout()

    fun checkForUpdate(activity: Activity)

    fun onActivityPaused(activity: Activity)

    fun onActivityResumed(activity: Activity)

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)

    fun registerEventsReceiver(receiver: EventsReceiver)

    fun reportRoleInfo(roleInfo: RoleInfo)

    fun requestStoragePermissions(activity: Activity)
}
