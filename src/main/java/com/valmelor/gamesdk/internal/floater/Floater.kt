/*
 * The host drives the floater only through these calls, and show names the activity to appear on.
 * @Keep holds the interface through code shrinking, because plugin classes implement it.
 */
package com.valmelor.gamesdk.internal.floater

import android.app.Activity
import android.support.annotation.Keep

/**
 * The floating button of the center plugin, handed to the host through PluginHost.setFloaterImpl.
 */
@Keep
interface Floater {

    fun show(activity: Activity)

    fun hide()

    fun toggle()

    fun update()

    fun onResume()

    fun onPause()
}
