/*
 * Installs, updates and loads the SDK's four plugin APKs through VirtualAPK's PluginManager.
 * loadPlugins walks the plugin names; it copies a missing APK from the assets, or else replaces
 * the installed APK with a downloaded one from the temp directory when both carry the same signing
 * certificates, then loads it. It always ends by setting the loaded flag and releasing loadLatch.
 * checkUpgrades waits on that latch, compares server versions with the installed APKs and
 * downloads newer ones into the temp directory, where the next loadPlugins pass picks them up.
 */
package com.valmelor.gamesdk.internal

import android.content.Context
import android.content.pm.PackageManager
import android.support.annotation.WorkerThread
import android.util.Log
import com.didi.virtualapk.PluginManager
import com.valmelor.gamesdk.internal.http.ApiClient
import com.valmelor.gamesdk.util.FileIOUtils
import com.valmelor.gamesdk.util.FileUtils
import com.valmelor.gamesdk.util.Logger
import java.io.File
import java.security.cert.Certificate
import java.util.concurrent.CountDownLatch
import java.util.jar.JarFile
import okhttp3.Request

object PluginLoader {

    private const val TAG = "PluginLoader"

    private const val PLUGIN_DIRECTORY = "plugins"

    private const val TEMP_DIRECTORY = "plugins_temp"

    private const val APK_SUFFIX = ".apk"

    /**
     * Set by loadPlugins when its pass ends, even on failure; checkUpgrades reads it to decide
     * whether to wait on loadLatch.
     */
    private var pluginsLoaded = false

    // plugins file names
    private val PLUGIN_NAMES = arrayOf("base", "login", "pay", "center")

    /**
     * Maps each name in PLUGIN_NAMES to the package VirtualAPK registers it under, used to skip
     * plugins already loaded.
     */
    private val PLUGIN_PACKAGES = mapOf(
        "base" to "com.valmelor.gamesdk.plugin.base",
        "login" to "com.valmelor.gamesdk.plugin.login",
        "pay" to "com.valmelor.gamesdk.plugin.pay",
        "center" to "com.valmelor.gamesdk.plugin.center")

    /**
     * Downloads go to the same directory updatePlugin reads, so a downloaded file becomes the
     * candidate for the next update.
     */
    fun getDownloadDir(context: Context): File = getTempPluginDir(context)

    /**
     * Counted down at the end of the first loadPlugins pass; later passes leave it at zero, so
     * await then returns at once.
     */
    private val loadLatch = CountDownLatch(1)

    private fun getTempPluginFile(context: Context, pluginFileName: String): File {
        return File(getTempPluginDir(context), pluginFileName.toApkFileName())
    }

    private fun String.toApkFileName(): String = this + APK_SUFFIX

    private fun updatePlugin(context: Context, installedFile: File, pluginFileName: String) {
        val tempPluginFile = getTempPluginFile(context, pluginFileName)
        if (tempPluginFile.exists()) {
            // A downloaded plugin replaces the installed one only when the same certificates sign it.
            val signers = getSigners(tempPluginFile)
            // For example, a download whose entries all carry one certificate set passes only if
            // the installed APK yields the same set; an unsigned installed APK yields null, and
            // the download is discarded.
            if (signers == null || signers != getSigners(installedFile)) {
                Logger.err(TAG, "plugin : $pluginFileName is not signed as the installed one, discarded.")
                tempPluginFile.delete()
                return
            }
            Logger.debug(TAG, "updating plugin : $pluginFileName")
            installedFile.delete()
            FileUtils.copyFile(tempPluginFile, installedFile)
            // Both branches delete the temp file, so each download is tried at most once.
            tempPluginFile.delete()
        }
    }

    /**
     * The certificates that sign every entry of the APK, or null when an entry is unsigned, altered
     * or signed by others.
     */
    private fun getSigners(apk: File): Set<Certificate>? {
        try {
            JarFile(apk, true).use { jar ->
                var signers: Set<Certificate>? = null
                for (entry in jar.entries()) {
                    if (entry.isDirectory || entry.name.startsWith("META-INF/")) continue
                    // Reading an entry through checks its digest and gives its certificates.
                    jar.getInputStream(entry).use { it.readBytes() }
                    val certificates = entry.certificates?.toSet()
                    // Every other entry must report the same non-empty set, so mixed signers or a
                    // single unsigned entry yield null.
                    if (certificates.isNullOrEmpty() || (signers != null && certificates != signers)) return null
                    signers = certificates
                }
                // Stays null for an archive with no signable entries, which updatePlugin treats as
                // unsigned.
                return signers
            }
        } catch (e: Exception) {
            return null
        }
    }

    fun checkUpgrades(context: Context, plugins: List<PluginVersion>) {
        AsyncExecutor.runOnIoThread {
            // Waiting keeps version checks from reading installed APKs before the first load pass
            // has copied or updated them.
            if (!isPluginsLoaded()) {
                try {
                    Logger.debug(TAG, "wait for load plugins finished.")
                    loadLatch.await()
                } catch (e: Exception) {
                }
            }
            Logger.debug(TAG, "check plugins upgradable.")
            for (plugin in plugins) {
                if (isUpgradable(context, plugin)) {
                    val tempFile = File(getDownloadDir(context), plugin.name.toApkFileName())
                    try {
                        downloadPlugin(plugin.downloadUrl, tempFile)
                        Log.d(TAG, "Plugin: ${plugin.name} download success.")
                    } catch (e: Exception) {
                        // A partial download is removed so that updatePlugin never sees it.
                        tempFile.delete()
                        Logger.err(TAG, "Plugin: ${plugin.name} download error.", e)
                    }

                }
            }
        }
    }

    fun downloadPlugin(downloadUrl: String, tempFile: File) {
        downloadFile(downloadUrl, tempFile)
    }

    fun setPluginsLoaded(loaded: Boolean) {
        pluginsLoaded = loaded
    }

    fun isPluginsLoaded() = pluginsLoaded

    fun isUpgradable(context: Context, plugin: PluginVersion) = needsUpgrade(context, plugin)

    private fun getInstalledVersion(context: Context, plugin: PluginVersion): Int {
        val pluginFile = getPluginFile(context, plugin.name)
        if (pluginFile.exists()) {
            val packageArchiveInfo = context.packageManager.getPackageArchiveInfo(pluginFile.path, PackageManager.GET_ACTIVITIES)
            if (null != packageArchiveInfo) {
                return packageArchiveInfo.versionCode
            }
        }
        // Zero means there is no installed file, or the package manager cannot parse the archive.
        return 0
    }

    private fun getPluginFile(context: Context, pluginFileName: String): File {
        return File(getPluginDir(context), pluginFileName.toApkFileName())
    }

    fun getApkFileName(pluginFileName: String): String {
        return pluginFileName.toApkFileName()
    }

    fun getLoadLatch() = loadLatch

    /**
     * 如果没有此插件则会从assets里面copy，如果有此插件，则用签名相同的下载插件进行更新
     */
    @WorkerThread
    fun loadPlugins(context: Context) {
        try {
            for (pluginFileName in PLUGIN_NAMES) {
                try {
                    loadPlugin(context, pluginFileName)
                } catch (e: Exception) {
                    Logger.err(TAG, "load plugin error.", e)
                }
            }
        } finally {
            pluginsLoaded = true
            loadLatch.countDown()
        }
    }

    // download plugin apk.
    private fun downloadFile(downloadUrl: String, file: File) {
        val request = Request.Builder().get().url(downloadUrl).build()
        val response = ApiClient.okHttpClient.newCall(request).execute()
        // On a non-success status the body is not read, and the call returns without throwing.
        if (response.isSuccessful && null != response.body()) {
            val body = response.body()!!
            body.byteStream().use {
                FileIOUtils.writeFileFromIS(file, it)
            }
        } else {
            response.close()
        }
    }

    fun loadPluginsAsync(ctx: Context) {
        AsyncExecutor.runOnIoThread { loadPlugins(ctx) }
    }

    private fun loadPlugin(context: Context, pluginFileName: String) {
        // The name always comes from PLUGIN_NAMES, so the lookup finds a package.
        val packageNameOfPlugin = PLUGIN_PACKAGES[pluginFileName]
        val loadedPlugin = PluginManager.getInstance(context).getLoadedPlugin(packageNameOfPlugin)
        if (null == loadedPlugin) {
            val pluginFile = getPluginFile(context, pluginFileName)
            if (!pluginFile.exists()) {
                Logger.debug(TAG, "plugin :$pluginFileName not exist, copy form assets.")
                FileIOUtils.writeFileFromIS(pluginFile,
                    context.assets.open("$PLUGIN_DIRECTORY/$pluginFileName"))
            } else {
                updatePlugin(context, pluginFile, pluginFileName)
            }
            // Checked again because the copy or update above may not have left a file.
            if (pluginFile.exists()) {
                Logger.debug(TAG, "load plugin : $pluginFileName")
                PluginManager.getInstance(context).loadPlugin(pluginFile)
            } else {
                Logger.debug(TAG, "load plugin : $pluginFileName failed.")
            }
        } else {
            Logger.debug(TAG, "plugin : $pluginFileName is loaded.")
        }
    }

    private fun needsUpgrade(context: Context, plugin: PluginVersion): Boolean {
        val installedVersion = getInstalledVersion(context, plugin)
        // 与已安装插件的版本比较
        if (installedVersion != 0) {
            if (plugin.version > installedVersion) {
                return true
            }
        }
        return false
    }

    private fun getPluginDir(context: Context): File {
        return context.getDir(PLUGIN_DIRECTORY, Context.MODE_PRIVATE)
    }

    private fun getTempPluginDir(context: Context): File {
        return context.getDir(TEMP_DIRECTORY, Context.MODE_PRIVATE)
    }

}
