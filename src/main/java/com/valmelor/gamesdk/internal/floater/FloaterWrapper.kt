/*
 * Adds no behavior of its own: each override is one line that calls the same method on floater
 * with the same argument.
 */
package com.valmelor.gamesdk.internal.floater

import android.app.Activity

/**
 * Forwards each call to the Floater it wraps.
 */
class FloaterWrapper(private val floater: Floater) : Floater {

    override fun show(activity: Activity) = floater.show(activity)

    override fun hide() = floater.hide()

    override fun toggle() = floater.toggle()

    override fun update() = floater.update()

    override fun onResume() = floater.onResume()

    override fun onPause() = floater.onPause()
}
