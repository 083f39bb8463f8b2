/*
 * Gives the SDK's Context by asking PluginHostFactory for a host on every call.
 */
package com.valmelor.gamesdk.internal

import android.content.Context

object AppContext {

    /**
     * The SDK's context, as the plugin host gives it.
     */
    @JvmStatic
    fun getContext(): Context = PluginHostFactory.create().getContext()
}
