/*
 * Reads the SDK's settings from the game's manifest meta-data. Each getter looks up one key and
 * falls back to 0 or an empty string when that key is absent.
 */
package com.valmelor.gamesdk.internal

import android.content.pm.PackageManager
import android.os.Bundle

/**
 * The SDK's settings, from the meta-data of the game's manifest.
 */
object AppConfig {

    /**
     * Lazy, so the manifest is read on the first getter call and AppContext must be ready by then.
     * A manifest with no meta-data gives an empty Bundle.
     */
    private val metaData: Bundle by lazy {
        val context = AppContext.getContext()
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData ?: Bundle()
    }

    @JvmStatic
    fun getAppId(): Int = metaData.getInt("XK_APP_ID")

    @JvmStatic
    fun getAppKey(): String = metaData.getString("XK_APP_KEY") ?: ""

    /**
     * Always the same value as getAppKey.
     */
    @JvmStatic
    fun getSignKey(): String = getAppKey()

    /**
     * The base URL of the SDK's server.
     */
    @JvmStatic
    fun getServerUrl(): String = metaData.getString("XK_SERVER_URL") ?: ""
}
