/*
 * Sets up the plugin directories, runs attachBaseContext and initialize, and waits on
 * PluginLoader's load latch before checking the outcome. A signed center.apk with version code 2
 * in the download directory replaces the installed file and is the one loaded, and the download
 * directory no longer holds it. The unsigned login.apk download is deleted, and the installed
 * login at version 1 stays loaded. isUpgradable is then checked against the installed version
 * codes.
 */
package com.valmelor.gamesdk

import android.app.Application
import android.content.Context
import com.didi.virtualapk.PluginManager
import com.valmelor.gamesdk.GameHost.app
import com.valmelor.gamesdk.internal.PluginLoader
import com.valmelor.gamesdk.internal.PluginVersion
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The game starts again with a plugin downloaded by the last run: this test plays the game's part.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PluginUpgradeTest {

    @Test
    fun downloadedPluginReplacesTheInstalledOneAtTheNextLoadAndOnlyLowerVersionsUpgrade() {
        val installed = File(app.getDir("plugins", Context.MODE_PRIVATE), "center.apk")
        val downloaded = File(PluginLoader.getDownloadDir(app), "center.apk")
        // The files under target/ must exist before the test runs: copyTo throws if a source is
        // missing or if the target already exists.
        File("target/example-assets/plugins/center").copyTo(installed)
        File("target/plugin-updates/center.apk").copyTo(downloaded)
        // A download that the installed plugin's key did not sign is dropped.
        val installedLogin = File(app.getDir("plugins", Context.MODE_PRIVATE), "login.apk")
        val unsigned = File(PluginLoader.getDownloadDir(app), "login.apk")
        File("target/example-assets/plugins/login").copyTo(installedLogin)
        File("target/unsigned-login.apk").copyTo(unsigned)

        XKGameSdk.attachBaseContext(app)
        XKGameSdk.initialize(app)
        // Awaiting the latch lets the file and plugin checks below see loading finished; a false
        // result after ten seconds fails the test.
        assertTrue(PluginLoader.getLoadLatch().await(10, TimeUnit.SECONDS))

        assertFalse(downloaded.exists())
        assertEquals(2, app.packageManager.getPackageArchiveInfo(installed.path, 0)?.versionCode)
        assertEquals(2, PluginManager.getInstance(app).getLoadedPlugin("com.valmelor.gamesdk.plugin.center")?.versionCode)
        assertFalse(unsigned.exists())
        assertEquals(1, PluginManager.getInstance(app).getLoadedPlugin("com.valmelor.gamesdk.plugin.login")?.versionCode)

        // Only a version code above the installed 2 counts: 3 is upgradable and an equal 2 is not.
        // A name with no installed APK is not upgradable at any version.
        assertTrue(PluginLoader.isUpgradable(app, PluginVersion(3, "center", "")))
        assertFalse(PluginLoader.isUpgradable(app, PluginVersion(2, "center", "")))
        assertFalse(PluginLoader.isUpgradable(app, PluginVersion(9, "unknown", "")))
    }
}
