/*
 * Hands every caller GameSdkImpl.sharedInstance as the PluginHost implementation.
 */
package com.valmelor.gamesdk.internal

import android.support.annotation.Keep

@Keep
object PluginHostFactory : PluginHost.Factory {

    override fun create(): PluginHost {
        return GameSdkImpl.sharedInstance
    }

}
