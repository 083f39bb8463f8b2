/*
 * Answers whether each of the four SDK plugins is currently loaded by asking the VirtualAPK
 * PluginManager for its package name.
 */
package com.valmelor.gamesdk.internal

import android.content.Context
import com.didi.virtualapk.PluginManager

object PluginChecker {

    /**
     * These package names match the PLUGIN_PACKAGES values that PluginLoader loads, so a check
     * turns true only after loadPlugin has loaded that file.
     */
    private const val BASE_PACKAGE = "com.valmelor.gamesdk.plugin.base"

    private const val LOGIN_PACKAGE = "com.valmelor.gamesdk.plugin.login"

    private const val PAY_PACKAGE = "com.valmelor.gamesdk.plugin.pay"

    private const val CENTER_PACKAGE = "com.valmelor.gamesdk.plugin.center"

    fun isBaseLoaded(context: Context): Boolean {
        return PluginManager.getInstance(context)
                .getLoadedPlugin(BASE_PACKAGE) != null
    }

    fun isCenterLoaded(context: Context): Boolean {
        return PluginManager.getInstance(context)
                .getLoadedPlugin(CENTER_PACKAGE) != null
    }

    fun isLoginLoaded(context: Context): Boolean {
        return PluginManager.getInstance(context)
                .getLoadedPlugin(LOGIN_PACKAGE) != null
    }

    fun isPayLoaded(context: Context): Boolean {
        return PluginManager.getInstance(context)
                .getLoadedPlugin(PAY_PACKAGE) != null
    }
}
