// Stand-in for VirtualAPK's PluginManager (no registry serves VirtualAPK): only the members the SDK
// calls. It reads each plugin APK's package name and keeps it as loaded; nothing of VirtualAPK's
// class loading or system hooks.
package com.didi.virtualapk

import android.content.Context
import android.content.pm.PackageInfo
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class PluginManager private constructor(private val context: Context) {

    private val loadedPlugins = ConcurrentHashMap<String, PackageInfo>()

    fun init() {
    }

    fun loadPlugin(apk: File) {
        val info = context.packageManager.getPackageArchiveInfo(apk.path, 0)
            ?: throw IllegalArgumentException("Not a plugin APK: $apk")
        loadedPlugins[info.packageName] = info
    }

    /**
     * Gives the PackageInfo read from the archive, whereas VirtualAPK gives its own LoadedPlugin
     * for that package.
     */
    fun getLoadedPlugin(packageName: String?): PackageInfo? = packageName?.let { loadedPlugins[it] }

    companion object {

        private var instance: PluginManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): PluginManager {
            return instance ?: PluginManager(context).also { instance = it }
        }
    }
}
