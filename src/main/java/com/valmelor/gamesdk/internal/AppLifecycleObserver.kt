/*
 * Tracks whether any activity of the app is started and tells registered listeners when the app as
 * a whole moves to the foreground or background. observe hooks this object into the Application's
 * activity callbacks. onActivityStarted and onActivityStopped share one counter and notify
 * listeners only when it crosses zero.
 */
package com.valmelor.gamesdk.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.support.annotation.Keep
import com.valmelor.gamesdk.util.Logger

/**
 * App生命周期监听器。
 */
@Keep
object AppLifecycleObserver : Application.ActivityLifecycleCallbacks {

    private const val TAG = "AppLifecycleObserver"

    /**
     * Created on the first registerListener call, and until then the null list makes every
     * notification a no-op.
     */
    private var mListeners: MutableList<OnAppLifecycleChangeListener>? = null

    fun observe(context: Context) {
        // Only an Application context registers the callbacks, and any other Context is silently
        // ignored.
        if (context is Application) {
            context.registerActivityLifecycleCallbacks(this)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Logger.debug(TAG, "onActivityCreated: ${activity.javaClass.name}")
    }

    override fun onActivityDestroyed(activity: Activity) {
        Logger.debug(TAG, "onActivityDestroyed: ${activity.javaClass.name}")
    }

    override fun onActivityPaused(activity: Activity) {
        Logger.debug(TAG, "onActivityPaused: ${activity.javaClass.name}")
    }

    override fun onActivityResumed(activity: Activity) {
        Logger.debug(TAG, "onActivityResumed: ${activity.javaClass.name}")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // Empty implementation.
    }

    /**
     * Counts started minus stopped activities: A starts (0 to 1, onForeground), B starts (2), A
     * stops (1), B stops (0, onBackground).
     */
    private var foregroundCount = 0

    override fun onActivityStarted(activity: Activity) {
        Logger.debug(TAG, "onActivityStarted: ${activity.javaClass.name}")
        if (foregroundCount <= 0) {
            Logger.debug(TAG, "onActivityStarted: onForeground.")
            mListeners?.forEach { it.onForeground() }
        }
        ++foregroundCount
    }

    override fun onActivityStopped(activity: Activity) {
        Logger.debug(TAG, "onActivityStopped: ${activity.javaClass.name}")
        --foregroundCount
        // Using <= 0 also treats a count pushed below zero as background, as when an activity that
        // started before observe is later stopped.
        if (foregroundCount <= 0) {
            Logger.debug(TAG, "onActivityStopped: onBackground.")
            mListeners?.forEach { it.onBackground() }
        }
    }

    fun registerListener(listener: OnAppLifecycleChangeListener) {
        if (mListeners == null) {
            mListeners = mutableListOf()
        }
        mListeners?.add(listener)
    }

    fun unregisterListener(listener: OnAppLifecycleChangeListener) {
        mListeners?.remove(listener)
    }

    @Keep
    interface OnAppLifecycleChangeListener {

        fun onForeground()

        fun onBackground()

    } // end of OnAppLifecycleChangeListener interface

}
