/*
 * Checks two device-id helpers. getImei gives the all-f placeholder and does not save it to Prefs
 * at this SDK level. getMacAddress keeps the first MAC it reads.
 */
package com.valmelor.gamesdk

import android.net.wifi.WifiManager
import com.valmelor.gamesdk.GameHost.app
import com.valmelor.gamesdk.internal.Prefs
import com.valmelor.gamesdk.util.getImei
import com.valmelor.gamesdk.util.getMacAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo

@RunWith(RobolectricTestRunner::class)
class DeviceIdsTest {

    @Test
    fun imeiIsThePlaceholderAndNotStoredOnAndroidQAndAbove() {
        assertEquals("fffffffffffffff", getImei(app))
        assertNull(Prefs.getStringOrNull("IMEI"))
    }

    @Test
    fun macAddressIsReadOnceAndThenTakenFromPrefs() {
        val wifi = app.getSystemService(WifiManager::class.java)
        // Gives the shadowed WifiManager a connection whose info reports mac.
        fun wifiMac(mac: String) = shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setMacAddress(mac) })

        wifiMac("0a:1b:2c:3d:4e:5f")
        assertEquals("0a:1b:2c:3d:4e:5f", getMacAddress(app))
        // The Wi-Fi MAC changes, yet the second call returns the first value, so the value comes
        // from Prefs rather than from WifiManager.
        wifiMac("aa:bb:cc:dd:ee:ff")
        assertEquals("0a:1b:2c:3d:4e:5f", getMacAddress(app))
    }
}
