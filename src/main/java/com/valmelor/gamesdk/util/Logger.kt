/*
 * The flag starts false, so nothing is logged until setLogEnabled(true).
 */
package com.valmelor.gamesdk.util

import android.util.Log

/**
 * The SDK's log: writes through android.util.Log only while enabled.
 */
object Logger {

    /**
     * A plain field; every logging call reads it.
     */
    private var logEnabled = false

    @JvmStatic
    fun setLogEnabled(enabled: Boolean) {
        logEnabled = enabled
    }

    @JvmStatic
    fun debug(tag: String, msg: String) {
        if (logEnabled) {
            Log.d(tag, msg)
        }
    }

    @JvmStatic
    fun err(tag: String, msg: String) {
        if (logEnabled) {
            Log.e(tag, msg)
        }
    }

    @JvmStatic
    fun err(tag: String, msg: String, tr: Throwable) {
        if (logEnabled) {
            Log.e(tag, msg, tr)
        }
    }
}
