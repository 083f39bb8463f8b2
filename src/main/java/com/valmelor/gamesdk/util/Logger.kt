package com.valmelor.gamesdk.util

import android.util.Log

/**
 * The SDK's log: writes through android.util.Log only while enabled.
 */
object Logger {

    private var sLogEnabled = false

    @JvmStatic
    fun setSLogEnabled(enabled: Boolean) {
        sLogEnabled = enabled
    }

    @JvmStatic
    fun debug(tag: String, msg: String) {
        if (sLogEnabled) {
            Log.d(tag, msg)
        }
    }

    @JvmStatic
    fun err(tag: String, msg: String) {
        if (sLogEnabled) {
            Log.e(tag, msg)
        }
    }

    @JvmStatic
    fun err(tag: String, msg: String, tr: Throwable) {
        if (sLogEnabled) {
            Log.e(tag, msg, tr)
        }
    }
}
