/*
 * Reads facts about the host app from PackageManager (label, version code, package name, target
 * SDK) and tells whether the current process is the app's main process. Every call queries the
 * system again; nothing is cached here.
 */
package com.valmelor.gamesdk.util

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.support.annotation.Keep

@Keep
fun getAppName(ctx: Context): String {
    val pm = ctx.packageManager
    val pi = pm.getPackageInfo(ctx.packageName, PackageManager.GET_ACTIVITIES)
    val ai = pi.applicationInfo
    return ai!!.loadLabel(pm).toString()
}

@Keep
fun getAppVersionCode(ctx: Context): Long {
    val pm = ctx.packageManager
    val pi = pm.getPackageInfo(ctx.packageName, 0)
    // From P, longVersionCode also carries versionCodeMajor in its high 32 bits. Earlier versions
    // return versionCode widened to Long.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        pi.longVersionCode
    } else {
        @Suppress("DEPRECATION")
        pi.versionCode.toLong()
    }
}

@Keep
fun getApplicationId(ctx: Context): String {
    val pm = ctx.packageManager
    val ai = pm.getApplicationInfo(ctx.packageName, 0)
    return ai.packageName
}

@Keep
fun getTargetSdkVersion(ctx: Context): Int {
    val pm = ctx.packageManager
    val ai = pm.getApplicationInfo(ctx.packageName, 0)
    return ai.targetSdkVersion
}

@Suppress("DEPRECATION")
@Keep
fun isMainProcess(ctx: Context): Boolean {
    // Finds this pid among the running processes and compares its name with the package name. A
    // secondary process such as "pkg:remote" gives false, and so does a pid that is not listed.
    val pid = Process.myPid()
    val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    for (info in am.runningAppProcesses) {
        if (info.pid == pid) {
            return info.processName == ctx.packageName
        }
    }
    return false
}
