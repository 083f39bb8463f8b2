/*
 * Checks exit. exitGame starts the base plugin's exit guide. The host's exit callback then stops
 * three services in a fixed order and sends the game exactly one exit event.
 */
package com.valmelor.gamesdk

import com.valmelor.gamesdk.GameHost.app
import com.valmelor.gamesdk.GameHost.host
import com.valmelor.gamesdk.GameHost.launchGame
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExitTest {

    @get:Rule
    val server = GameHost.Server()

    @Test
    fun exitShowsTheGuideAndItsAnswerStopsTheServices() {
        val events = GameHost.Events()
        launchGame()

        XKGameSdk.exitGame()
        assertEquals("com.valmelor.gamesdk.plugin.base.ui.ExitGameGuideActivity",
            shadowOf(app).nextStartedActivity.component?.className)

        // Calls the host's exit callback directly, without going through the guide activity.
        host.onExitGame()
        assertEquals(listOf("HeartbeatService", "TrialService", "LocalService"),
            List(3) { shadowOf(app).nextStoppedService.component?.className?.substringAfterLast('.') })
        assertEquals(listOf("exit"), events.got)
    }
}
