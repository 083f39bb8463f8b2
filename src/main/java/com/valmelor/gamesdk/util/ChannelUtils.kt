/*
 * Reads the channel afresh on every call. get with toString also keeps a numeric value, so a
 * channel written as 7 comes back as "7", and a missing key gives an empty string.
 */
package com.valmelor.gamesdk.util

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtils {

    /**
     * The game's channel, from the XK_CHANNEL meta-data of its manifest.
     */
    @JvmStatic
    fun getChannel(context: Context): String {
        val ai = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return ai.metaData?.get("XK_CHANNEL")?.toString() ?: ""
    }
}
