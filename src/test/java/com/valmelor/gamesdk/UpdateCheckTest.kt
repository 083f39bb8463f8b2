package com.valmelor.gamesdk

import android.app.AlertDialog
import com.valmelor.gamesdk.GameHost.app
import com.valmelor.gamesdk.GameHost.idle
import com.valmelor.gamesdk.GameHost.launchGame
import com.valmelor.gamesdk.GameHost.waitFor
import com.valmelor.gamesdk.internal.PluginLoader
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {

    @get:Rule
    val server = GameHost.Server()

    @Test
    fun newerVersionShowsTheUpgradeDialogAndNewerPluginIsDownloaded() {
        launchGame()
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("1001", server.received("game/updateGame").single().fields["appid"])

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("版本升级", shadowOf(dialog).title)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val service = shadowOf(app).nextStartedService
        assertEquals("com.valmelor.gamesdk.plugin.base.service.VersionUpgradeService", service.component?.className)
        assertEquals("http://localhost:18080/game.apk", service.dataString)

        val downloaded = File(PluginLoader.getDownloadDir(app), "center.apk")
        waitFor { downloaded.length() == File("target/plugin-updates/center.apk").length() }
        assertEquals(2, app.packageManager.getPackageArchiveInfo(downloaded.path, 0)?.versionCode)
        assertEquals(listOf("center.apk"), PluginLoader.getDownloadDir(app).list()?.toList())
    }
}
