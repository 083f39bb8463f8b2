/*
 * Checks that the host keeps the first Floater it is given and drops later ones. The game's resume
 * and pause, and the host's toggle and update, reach that first floater in the order they happen.
 */
package com.valmelor.gamesdk

import com.valmelor.gamesdk.GameHost.host
import com.valmelor.gamesdk.example.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FloaterTest {

    @get:Rule
    val server = GameHost.Server()

    @Test
    fun firstFloaterWinsAndGetsTheHostsCalls() {
        val first = GameHost.RecordingFloater()
        val second = GameHost.RecordingFloater()
        host.setFloaterImpl(first)
        host.setFloaterImpl(second)

        // setup runs create, start and resume, which gives the first "resume" call.
        val game = Robolectric.buildActivity(MainActivity::class.java).setup()
        host.toggleFloater()
        host.updateFloater()
        game.pause()
        assertEquals(listOf("resume", "toggle", "update", "pause"), first.calls)
        assertEquals(emptyList<String>(), second.calls)
    }
}
