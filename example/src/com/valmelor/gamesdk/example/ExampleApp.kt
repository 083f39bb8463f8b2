/*
 * Hooks the SDK into the example game's Application. The base context reaches XKGameSdk before
 * anything else. onCreate then turns logging on, initializes the SDK and registers a receiver that
 * prints each event as one line.
 */
package com.valmelor.gamesdk.example

import android.app.Application
import android.content.Context
import com.valmelor.gamesdk.EventsReceiver
import com.valmelor.gamesdk.UserToken
import com.valmelor.gamesdk.XKGameSdk

/**
 * The example game's Application: sets the SDK up as XKGameSdk's comments ask, and prints each
 * event the SDK sends.
 */
class ExampleApp : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Called right after super, and the platform runs attachBaseContext before onCreate, so
        // the SDK holds the base context before initialize is reached.
        XKGameSdk.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        // Set before initialize, so any logging done while initializing is already enabled.
        XKGameSdk.setLogEnabled(true)
        XKGameSdk.initialize(this)
        XKGameSdk.registerEventsReceiver(object : EventsReceiver {
            override fun onLoginSuccess(userToken: UserToken) = println("event: login success $userToken")

            override fun onLoginFailed() = println("event: login failed")

            override fun onPaySuccess() = println("event: pay success")

            override fun onPayFailed(message: String) = println("event: pay failed: $message")

            override fun onLogout() = println("event: logout")

            override fun onExitGame() = println("event: exit game")
        })
    }
}
