/*
 * Runs the example game once against a local SdkServer and prints each step instead of asserting.
 * start owns the server's lifetime, and play walks the calls in a fixed order: plugin loading, the
 * permission answer, the activation dialog and the center plugin's download, then login, the role
 * report, two pays, logout and exit. waitFor pumps the main looper until a condition holds or ten
 * seconds pass. printRequests prints only the server requests not yet printed, and it tracks them
 * with printed.
 */
package com.valmelor.gamesdk.example

import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import com.didi.virtualapk.PluginManager
import com.valmelor.gamesdk.PayRequest
import com.valmelor.gamesdk.RoleInfo
import com.valmelor.gamesdk.XKGameSdk
import com.valmelor.gamesdk.internal.AppConfig
import com.valmelor.gamesdk.internal.PluginLoader
import com.valmelor.gamesdk.stubs.PluginStandIn
import com.valmelor.gamesdk.stubs.SdkServer
import java.io.File
import java.net.URI
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Starts the example game on Robolectric and goes once through the game's calls:
 * mvn -B test -Dtest=ExampleGame -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner::class)
class ExampleGame {

    private val app = RuntimeEnvironment.getApplication()

    private val server = SdkServer(URI(AppConfig.getServerUrl()).port)

    /**
     * How many entries of server.requests have been printed; it only grows, so each request is
     * printed once across all calls.
     */
    private var printed = 0

    @Test
    fun start() {
        server.start()
        try {
            play()
        } finally {
            // Runs even when a step throws, so the server never outlives the test.
            server.stop()
        }
    }

    private fun play() {
        // Gives the Robolectric device an ANDROID_ID before the game starts.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f")
        // The result of await is ignored: after ten seconds the test goes on, and a plugin that
        // has not loaded prints null below through the safe call.
        PluginLoader.getLoadLatch().await(10, TimeUnit.SECONDS)
        for (name in listOf("base", "login", "pay", "center")) {
            println("plugin $name loaded: ${PluginManager.getInstance(app).getLoadedPlugin("com.valmelor.gamesdk.plugin.$name")?.packageName}")
        }
        PluginStandIn.startCenter()

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // MainActivity.onCreate asked for permissions through the SDK; the shadow kept that
        // request so it can be answered here.
        val asked = shadowOf(activity).lastRequestedPermission
        println("permissions asked: ${asked.requestedPermissions.joinToString()}")
        // Grants the permissions in the shadow first, then reports one PERMISSION_GRANTED per
        // permission to the activity, as the system would after the player accepts.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // Both must hold, a dialog shown and the activation request received, before the dialog is
        // read.
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null && server.requests.any { it.path == "game/activate" } }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        println("dialog: ${shadowOf(dialog).title} / ${shadowOf(dialog).message}")
        // The click only posts work; idling the main looper lets it run, so the started service
        // can be read next.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val upgrade = shadowOf(app).nextStartedService
        println("service started: ${upgrade.component?.className} with ${upgrade.dataString}")
        val downloaded = File(PluginLoader.getDownloadDir(app), "center.apk")
        // The download happens off the main thread; any bytes in the file end the wait.
        waitFor { downloaded.length() > 0 }
        println("plugin downloaded: $downloaded, versionCode ${app.packageManager.getPackageArchiveInfo(downloaded.path, 0)?.versionCode}")

        XKGameSdk.launchLogin()
        val login = shadowOf(app).nextStartedActivity
        println("activity started: $login")
        // Hands the started login Intent back with player1 as the answer.
        PluginStandIn.answer(login, "player1")
        println("isLogged: ${XKGameSdk.isLogged()}, user: ${XKGameSdk.getLoggedUser()}")

        XKGameSdk.reportRoleInfo(RoleInfo.Builder(1).setCPUid("cp-42").setRoleId("r-7").setRoleName("Knight")
            .setRoleGrade(12).setServerId("s1").setServerName("Dawn").setVipGrade(3).build())
        // The role report is sent in the background; waiting on its path keeps its server line in
        // step with this point of the run.
        waitFor { server.requests.any { it.path == "userinfoingame/updateGameRolev2" } }

        // One builder serves both pays; the second reuses it with an empty order id, and no
        // activity is read after it.
        val builder = PayRequest.Builder(600).setProductId("gem60").setProductName("60 gems")
            .setProductDesc("A bag of gems").setServerId("s1").setServerName("Dawn").setRoleId("r-7").setRoleName("Knight")
        XKGameSdk.launchPay(builder.setOrderId("order-1001").build())
        val pay = shadowOf(app).nextStartedActivity
        println("activity started: $pay, PAY_REQUEST_JSON=${pay.getStringExtra("PAY_REQUEST_JSON")}")
        PluginStandIn.answer(pay)
        XKGameSdk.launchPay(builder.setOrderId("").build())

        XKGameSdk.logout()
        // Each nextStoppedService call takes the next stop recorded, so two calls print the first
        // two services stopped, in order.
        println("service stopped: ${shadowOf(app).nextStoppedService}, ${shadowOf(app).nextStoppedService}")
        println("isLogged: ${XKGameSdk.isLogged()}, user: ${XKGameSdk.getLoggedUser()}")

        XKGameSdk.exitGame()
        val exit = shadowOf(app).nextStartedActivity
        println("activity started: $exit")
        PluginStandIn.answer(exit)
        printRequests()
    }

    /**
     * Polls every 20 ms, idling the main looper each time so that posted callbacks can make done
     * true. After ten seconds it returns without failing, so the next step runs anyway. A last
     * idle and a print of new requests follow in both cases.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        printRequests()
    }

    private fun printRequests() {
        while (printed < server.requests.size) {
            // Post-increment: prints the entry at printed, then moves past it.
            println("server got: ${server.requests[printed++]}")
        }
    }
}
