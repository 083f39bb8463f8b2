/*
 * Checks the storage-permission request that the game's launch makes. A partial grant brings up a
 * dialog and leaves the device unactivated, while a full grant activates it through the server's
 * game/activate call. XKGameSdk.requestPermissions, called with both permissions already granted,
 * then activates again without asking. State carries across the steps through the ACTIVATED flag
 * in Prefs and the requests the server rule keeps.
 */
package com.valmelor.gamesdk

import android.Manifest
import android.content.pm.PackageManager
import com.valmelor.gamesdk.GameHost.app
import com.valmelor.gamesdk.GameHost.launchGame
import com.valmelor.gamesdk.GameHost.waitFor
import com.valmelor.gamesdk.internal.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PermissionsTest {

    @get:Rule
    val server = GameHost.Server()

    @Test
    fun deniedShowsTheDialogAndGrantedReportsActivation() {
        val activity = launchGame()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            asked.requestedPermissions.toList())

        // One denied permission out of two is enough to show the dialog and keep ACTIVATED false.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertEquals("权限申请", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertFalse(Prefs.getBoolean("ACTIVATED"))

        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        waitFor { Prefs.getBoolean("ACTIVATED") }
        // Exactly one game/activate request has arrived at this point, and it carries the device
        // field.
        assertEquals("fffffffffffffff", server.received("game/activate").single().fields["device"])

        // Granted up front: no prompt, activation straight away.
        Prefs.putBoolean("ACTIVATED", false)
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        XKGameSdk.requestPermissions(activity)
        waitFor { Prefs.getBoolean("ACTIVATED") }
        // ACTIVATED was reset to false above, so waitFor can only pass on a second activation, and
        // a count of two confirms it.
        assertEquals(2, server.received("game/activate").size)
        // The last recorded permission request is still the one from launch, so requestPermissions
        // asked for nothing once both were granted.
        assertEquals(asked, shadowOf(activity).lastRequestedPermission)
    }
}
