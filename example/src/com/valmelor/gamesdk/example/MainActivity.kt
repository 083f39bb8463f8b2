/*
 * Forwards each lifecycle step of the launcher Activity to XKGameSdk after the platform's own
 * handling. Create registers the activity and asks for permissions, resume and pause reach the
 * floater, and permission results go back to the SDK.
 */
package com.valmelor.gamesdk.example

import android.app.Activity
import android.os.Bundle
import com.valmelor.gamesdk.XKGameSdk

/**
 * The example game's launcher Activity.
 */
class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        XKGameSdk.onMainActivityCreate(this)
        XKGameSdk.requestPermissions(this)
    }

    override fun onResume() {
        super.onResume()
        XKGameSdk.onMainActivityResume(this)
    }

    override fun onPause() {
        super.onPause()
        XKGameSdk.onMainActivityPause(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        XKGameSdk.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
