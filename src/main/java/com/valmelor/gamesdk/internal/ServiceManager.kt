/*
 * Stops services running in the host app by class name: the VirtualAPK LocalService, and the
 * heartbeat and trial services of the base plugin.
 */
package com.valmelor.gamesdk.internal

import android.content.Context
import android.content.Intent
import com.valmelor.gamesdk.util.Logger

object ServiceManager {
    private const val TAG = "ServiceManager"

    fun stopLocalService(ctx: Context) {
        try {
            val localService = Intent()
            localService.setClassName(ctx, "com.didi.virtualapk.delegate.LocalService")
            ctx.stopService(localService)
        } catch (e: Exception) {
            // Failures are only logged here, while stopPluginServices lets any exception reach its
            // caller.
            Logger.err(TAG, "kill LocalService error")
        }

    }

    fun stopPluginServices(ctx: Context) {
        val heartbeat = Intent()
        heartbeat.setClassName(ctx, "com.valmelor.gamesdk.plugin.base.service.HeartbeatService")
        ctx.stopService(heartbeat)
        val trial = Intent()
        trial.setClassName(ctx, "com.valmelor.gamesdk.plugin.base.service.TrialService")
        ctx.stopService(trial)
    }

}
