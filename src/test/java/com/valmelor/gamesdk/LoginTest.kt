/*
 * Checks login from the game's side. launchLogin starts the login plugin's activity as a new task.
 * The host's success callback marks the user as logged in, shows the floater on the current main
 * activity and reaches the game's receiver, and failure follows it in order.
 */
package com.valmelor.gamesdk

import android.content.Intent
import com.valmelor.gamesdk.GameHost.app
import com.valmelor.gamesdk.GameHost.host
import com.valmelor.gamesdk.example.MainActivity
import com.valmelor.gamesdk.internal.PluginLoader
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @get:Rule
    val server = GameHost.Server()

    @Test
    fun loginStartsThePluginAndItsAnswersReachTheGame() {
        val events = GameHost.Events()
        val floater = GameHost.RecordingFloater()
        // Fails the test if the plugins have not loaded within ten seconds.
        assertTrue(PluginLoader.getLoadLatch().await(10, TimeUnit.SECONDS))
        // A rotation destroys the first activity: the new one takes its place.
        val game = Robolectric.buildActivity(MainActivity::class.java).setup().recreate().get()
        // Set after the activity resumed, so that resume is not recorded; the check below looks
        // only at show calls.
        host.setFloaterImpl(floater)

        XKGameSdk.launchLogin()
        val started = shadowOf(app).nextStartedActivity
        assertEquals("com.valmelor.gamesdk.plugin.login.LoginActivity", started.component?.className)
        // Exactly FLAG_ACTIVITY_NEW_TASK, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags)
        assertFalse(XKGameSdk.isLogged())

        val token = UserToken("u-1", "session-1", "player1")
        // Calls the host's success callback directly, without the login activity.
        host.onLoginSuccess(token)
        assertTrue(XKGameSdk.isLogged())
        assertEquals(token, XKGameSdk.getLoggedUser())
        assertEquals(listOf("show MainActivity"), floater.calls.filter { it.startsWith("show") })
        // The host points at the recreated instance, not the one destroyed.
        assertSame(game, host.getMainActivity())

        // Only the event order is checked after failure, not the logged state.
        host.onLoginFailed()
        assertEquals(listOf("login player1", "login failed"), events.got)
    }
}
