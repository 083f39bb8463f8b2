/*
 * Drives XKGameSdk.launchPay against a launched game and checks three things: a valid request
 * reaches the pay plugin's activity as JSON; an invalid one starts nothing and is reported to the
 * game as a failure; and validatePayRequest names the first missing field in a fixed order. Both
 * tests share the Server rule, and fullRequest supplies a passing request so that each case
 * changes a single field.
 */
package com.valmelor.gamesdk

import com.valmelor.gamesdk.GameHost.app
import com.valmelor.gamesdk.GameHost.host
import com.valmelor.gamesdk.GameHost.launchGame
import com.valmelor.gamesdk.internal.validatePayRequest
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PayTest {

    @get:Rule
    val server = GameHost.Server()

    /**
     * Sets every field that validatePayRequest checks but leaves build to the caller, so a test
     * can change one field of a request that otherwise passes.
     */
    private fun fullRequest() = PayRequest.Builder(600).setOrderId("order-1").setProductId("gem60")
        .setProductName("60 gems").setProductDesc("A bag of gems").setServerId("s1").setServerName("Dawn")
        .setRoleId("r-7").setRoleName("Knight")

    @Test
    fun payStartsThePluginWithTheRequestAndAnswersReachTheGame() {
        val events = GameHost.Events()
        launchGame()
        // Drops the activities started while the game launched, so nextStartedActivity below only
        // sees what launchPay starts.
        shadowOf(app).clearNextStartedActivities()

        XKGameSdk.launchPay(fullRequest().setPayload("p").build())
        val started = shadowOf(app).nextStartedActivity
        assertEquals("com.valmelor.gamesdk.plugin.pay.PayActivity", started.component?.className)
        val json = JsonParser().parse(started.getStringExtra("PAY_REQUEST_JSON")).asJsonObject
        assertEquals(600, json["amount"].asInt)
        assertEquals("order-1", json["orderId"].asString)
        assertEquals("p", json["payload"].asString)

        // An empty serverName fails validation, so no activity starts. Its failure reaches the
        // game first in events.got, ahead of the two host answers that follow.
        XKGameSdk.launchPay(fullRequest().setServerName("").build())
        assertNull(shadowOf(app).nextStartedActivity)

        host.onPaySuccess(600)
        host.onPayFailed("declined")
        assertEquals(listOf("pay failed: serverName is null.", "paid", "pay failed: declined"), events.got)
    }

    @Test
    fun validationChecksTheFieldsInOrder() {
        val empty = PayRequest.Builder(1).build()
        // A builder with only an amount fails on orderId. The next case sets orderId, productId,
        // productName and roleName yet fails on productDesc, so productDesc is checked before
        // serverId, serverName and roleId. The roleName case shows an empty string counts as
        // missing.
        assertEquals(false to "orderId is null.", validatePayRequest(empty))
        assertEquals(false to "productDesc is null.",
            validatePayRequest(PayRequest.Builder(1).setOrderId("o").setProductId("p").setProductName("n").setRoleName("r").build()))
        assertEquals(false to "roleName is null.", validatePayRequest(fullRequest().setRoleName("").build()))
        assertEquals(true to "pass", validatePayRequest(fullRequest().build()))
    }
}
