/*
 * Ends the game when the player refuses. finish only schedules the activity's teardown, and
 * exitProcess stops the process right away, so that teardown may never complete.
 */
package com.valmelor.gamesdk.internal

import android.app.Activity
import android.content.DialogInterface
import kotlin.system.exitProcess

/**
 * The 取消 button of the permission-denied dialog: finishes the activity and ends the process.
 */
class SettingsCancelListener(private val activity: Activity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.finish()
        exitProcess(0)
    }
}
