/*
 * Checks logout after a login made through the host. The floater's last call is hide and
 * LogoutAwareObservable notifies once. The first two services stopped are heartbeat and trial, the
 * game gets a logout event after the login, and the user is forgotten.
 */
package com.valmelor.gamesdk

import com.valmelor.gamesdk.GameHost.app
import com.valmelor.gamesdk.GameHost.host
import com.valmelor.gamesdk.GameHost.launchGame
import com.valmelor.gamesdk.internal.LogoutAwareObservable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LogoutTest {

    @get:Rule
    val server = GameHost.Server()

    @Test
    fun logoutHidesTheFloaterStopsThePluginServicesAndForgetsTheUser() {
        val events = GameHost.Events()
        val floater = GameHost.RecordingFloater()
        var observed = 0
        // The observer is added to the shared singleton and stays there after the test. Because
        // observed counts notifications, 1 below means exactly one.
        LogoutAwareObservable.addObserver { _, _ -> observed++ }
        launchGame()
        host.setFloaterImpl(floater)
        host.onLoginSuccess(UserToken("u-1", "session-1", "player1"))

        XKGameSdk.logout()
        assertEquals("hide", floater.calls.last())
        assertEquals(1, observed)
        // Only the first two stops are read; ExitTest sees LocalService stop after these same two.
        assertEquals(listOf("HeartbeatService", "TrialService"),
            List(2) { shadowOf(app).nextStoppedService.component?.className?.substringAfterLast('.') })
        assertEquals(listOf("login player1", "logout"), events.got)
        assertFalse(XKGameSdk.isLogged())
        assertNull(XKGameSdk.getLoggedUser())
    }
}
