/*
 * The getters look the app and plugin host up on every access, so each test sees Robolectric's
 * Application for that test. Server is a JUnit rule: it sets an ANDROID_ID and starts SdkServer
 * before each test, then stops it after. Events registers itself and RecordingFloater is handed to
 * the host; both record calls as strings that tests compare in order. Unlike the example's
 * version, waitFor fails the test after ten seconds.
 */
package com.valmelor.gamesdk

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.provider.Settings
import com.valmelor.gamesdk.example.MainActivity
import com.valmelor.gamesdk.internal.AppConfig
import com.valmelor.gamesdk.internal.PluginHost
import com.valmelor.gamesdk.internal.PluginHostFactory
import com.valmelor.gamesdk.internal.PluginLoader
import com.valmelor.gamesdk.internal.floater.Floater
import com.valmelor.gamesdk.stubs.SdkServer
import java.net.URI
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What the tests share: the example game Robolectric runs, the server stand-in, bounded waits and
 * recorders for the SDK's events and floater calls.
 */
object GameHost {

    /**
     * A getter, not a stored value: Robolectric builds a new Application for each test, so a
     * cached one would be stale.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()

    val host: PluginHost get() = PluginHostFactory.create()

    /** The launcher Activity, once the plugins have loaded. */
    fun launchGame(): MainActivity {
        // check turns a plugin load that takes more than ten seconds into a failure here.
        check(PluginLoader.getLoadLatch().await(10, TimeUnit.SECONDS))
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls every 10 ms and idles the main looper between checks, so posted work can make done
     * true. After ten seconds it throws IllegalStateException with "timed out".
     */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(10)
        }
    }

    /**
     * Lower-case hex, two digits per byte, so 0x0A gives "0a"; the tests compare it with the sign
     * field the server receives.
     */
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** The server stand-in on the port of XK_SERVER_URL, on a device that has an ANDROID_ID. */
    class Server : ExternalResource() {
        /**
         * Set in before; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var server: SdkServer

        val requests get() = server.requests

        /**
         * Keeps arrival order and matches the path exactly.
         */
        fun received(path: String) = server.requests.filter { it.path == path }

        override fun before() {
            // The ANDROID_ID is in place before the server starts and before the test body runs.
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
            server = SdkServer(URI(AppConfig.getServerUrl()).port).start()
        }

        override fun after() = server.stop()
    }

    class Events : EventsReceiver {
        val got = mutableListOf<String>()

        /**
         * Registers itself on construction, so it must be created before the events it should
         * record happen.
         */
        init {
            XKGameSdk.registerEventsReceiver(this)
        }

        override fun onLoginSuccess(userToken: UserToken) { got += "login ${userToken.username}" }

        override fun onLoginFailed() { got += "login failed" }

        override fun onPaySuccess() { got += "paid" }

        override fun onPayFailed(message: String) { got += "pay failed: $message" }

        override fun onLogout() { got += "logout" }

        override fun onExitGame() { got += "exit" }
    }

    /**
     * Records each call by name; show adds the activity's simple class name, for example "show
     * MainActivity".
     */
    class RecordingFloater : Floater {
        val calls = mutableListOf<String>()

        override fun show(activity: Activity) { calls += "show ${activity.javaClass.simpleName}" }

        override fun hide() { calls += "hide" }

        override fun toggle() { calls += "toggle" }

        override fun update() { calls += "update" }

        override fun onResume() { calls += "resume" }

        override fun onPause() { calls += "pause" }
    }
}
