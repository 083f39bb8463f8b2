/*
 * Checks runtime permissions, treating every permission as granted below Android M.
 * hasRWExternalStoragePermission requires both the read and the write storage permissions.
 */
package com.valmelor.gamesdk.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.annotation.Keep
import android.support.v4.content.ContextCompat
import android.support.v4.content.PermissionChecker

@Keep
fun hasPermissions(ctx: Context, vararg perms: String): Boolean {
    // Above LOLLIPOP_MR1 means API 23 or later. Every listed permission must pass, and an empty
    // list passes.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
        for (perm in perms) {
            if (!checkPermission(ctx, perm)) {
                return false
            }
        }
        return true
    }
    return true
}

@Keep
fun hasRWExternalStoragePermission(ctx: Context): Boolean {
    return hasPermissions(ctx, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
}

private fun checkPermission(ctx: Context, perm: String): Boolean {
    // Apps that target M or later compare ContextCompat's result with PERMISSION_GRANTED. Older
    // targets use PermissionChecker, which also takes app-op state into account.
    return if (getTargetSdkVersion(ctx) >= Build.VERSION_CODES.M) {
        ContextCompat.checkSelfPermission(ctx, perm) == PackageManager.PERMISSION_GRANTED
    } else {
        PermissionChecker.checkSelfPermission(ctx, perm) == PermissionChecker.PERMISSION_GRANTED
    }
}
