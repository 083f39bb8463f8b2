/*
 * Follows the update check that the game's launch starts. The served AppVersion brings up an
 * upgrade dialog, and its positive button starts the base plugin's VersionUpgradeService with the
 * app's download URL. A newer center plugin also lands in PluginLoader's download directory. The
 * test then feeds checkUpgrades a server that drops the connection mid-body and checks that no
 * partial file remains. Finally it switches forceUpdate on and runs the check again to see the
 * dialog lose its cancel button; the server rule's appVersion string is the state that last step
 * changes.
 */
package com.valmelor.gamesdk

import android.app.AlertDialog
import android.view.View
import com.valmelor.gamesdk.GameHost.app
import com.valmelor.gamesdk.GameHost.idle
import com.valmelor.gamesdk.GameHost.launchGame
import com.valmelor.gamesdk.GameHost.waitFor
import com.valmelor.gamesdk.internal.PluginLoader
import com.valmelor.gamesdk.internal.PluginVersion
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {

    @get:Rule
    val server = GameHost.Server()

    @Test
    fun newerVersionShowsTheUpgradeDialogAndNewerPluginIsDownloaded() {
        val game = launchGame()
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        // Exactly one game/updateGame request was sent, and it carries the appid field.
        assertEquals("1001", server.received("game/updateGame").single().fields["appid"])

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("版本升级", shadowOf(dialog).title)
        // With forceUpdate at 0 in the served AppVersion, the cancel button stays visible.
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).visibility)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Lets the work queued by the click finish before the started service is read.
        idle()
        val service = shadowOf(app).nextStartedService
        assertEquals("com.valmelor.gamesdk.plugin.base.service.VersionUpgradeService", service.component?.className)
        assertEquals("http://localhost:18080/game.apk", service.dataString)

        val downloaded = File(PluginLoader.getDownloadDir(app), "center.apk")
        // Waits until the file reaches the full size of the served APK, because its mere existence
        // could already be true while it is still being written.
        waitFor { downloaded.length() == File("target/plugin-updates/center.apk").length() }
        assertEquals(2, app.packageManager.getPackageArchiveInfo(downloaded.path, 0)?.versionCode)
        // The download directory holds center.apk and nothing else, so no other file is left
        // beside it.
        assertEquals(listOf("center.apk"), PluginLoader.getDownloadDir(app).list()?.toList())

        // A download cut off midway leaves no part of the plugin behind.
        val cutOff = MockWebServer()
        cutOff.enqueue(MockResponse().setBody(Buffer().write(downloaded.readBytes()))
            .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))
        // Version 2 was upgradable for the first download, so it starts another download here,
        // this time from cutOff.
        PluginLoader.checkUpgrades(app, listOf(PluginVersion(2, "center", cutOff.url("/center.apk").toString())))
        // The log line is the only sign that the failed download has ended; waiting on it rather
        // than on the file gives the exists check below its meaning.
        waitFor { ShadowLog.getLogsForTag("PluginLoader").any { it.msg == "Plugin: center download error." } }
        cutOff.shutdown()
        assertFalse(downloaded.exists())

        // A forced update has no cancel button.
        server.server.appVersion = server.server.appVersion.replace("\"forceUpdate\": 0", "\"forceUpdate\": 1")
        // Calling onMainActivityCreate again reruns the update check against the edited
        // appVersion, and waitFor holds out for a dialog other than the first.
        XKGameSdk.onMainActivityCreate(game)
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != dialog }
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).visibility)
    }
}
