/*
 * Wraps one private SharedPreferences file with static getters and setters for booleans, strings
 * and longs. The file is opened lazily on first use through the host Context, so the host must be
 * ready before any call.
 */
package com.valmelor.gamesdk.internal

import android.content.Context
import android.content.SharedPreferences
import android.support.annotation.Keep

@Keep
object Prefs {

    private const val NAME = "xk_sdk_prefs"

    private val prefs: SharedPreferences by lazy {
        PluginHostFactory.create().getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getBoolean(key: String): Boolean {
        return prefs.getBoolean(key, false)
    }

    @JvmStatic
    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return prefs.getBoolean(key, defValue)
    }

    @JvmStatic
    fun getString(key: String): String {
        // Never returns null, unlike getStringOrNull, which lets callers tell a missing key apart
        // from a stored value.
        return prefs.getString(key, "")!!
    }

    @JvmStatic
    fun getStringOrNull(key: String): String? {
        return prefs.getString(key, null)
    }

    @JvmStatic
    fun getLong(key: String): Long {
        return prefs.getLong(key, 0)
    }

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs.edit().putBoolean(key, value).apply()
    }

    @JvmStatic
    fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    @JvmStatic
    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

}
