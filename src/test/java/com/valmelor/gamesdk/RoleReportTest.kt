/*
 * Checks that XKGameSdk.reportRoleInfo sends nothing before a login. After host.onLoginSuccess, it
 * posts the role's fields to userinfoingame/updateGameRolev2 together with the user id and session
 * id from the UserToken. OkHttp's dispatcher shows whether any call is in flight, and the server
 * rule's kept requests give the posted form fields.
 */
package com.valmelor.gamesdk

import com.valmelor.gamesdk.GameHost.host
import com.valmelor.gamesdk.GameHost.launchGame
import com.valmelor.gamesdk.GameHost.waitFor
import com.valmelor.gamesdk.internal.http.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoleReportTest {

    @get:Rule
    val server = GameHost.Server()

    /**
     * Every role field gets a distinct value so each can be matched by key in the posted form;
     * only the role name differs between calls.
     */
    private fun role(name: String) = RoleInfo.Builder(2).setCPUid("cp-42").setRoleId("r-7").setRoleName(name)
        .setRoleGrade(12).setServerId("s1").setServerName("Dawn").setVipGrade(3).build()

    @Test
    fun roleIsReportedWithTheUsersIdsOnlyWhenLoggedIn() {
        launchGame()
        // Waits for the calls started by the launch to end, so a running count of zero right after
        // the next call shows it sent nothing.
        waitFor { ApiClient.okHttpClient.dispatcher().runningCallsCount() == 0 }
        XKGameSdk.reportRoleInfo(role("before login"))
        assertEquals(0, ApiClient.okHttpClient.dispatcher().runningCallsCount())

        host.onLoginSuccess(UserToken("u-1", "session-1", "player1"))
        XKGameSdk.reportRoleInfo(role("Knight"))
        waitFor { server.received("userinfoingame/updateGameRolev2").isNotEmpty() }

        val fields = server.received("userinfoingame/updateGameRolev2").single().fields
        // behavior comes from the Builder's argument 2, and coinNum, never set, is posted as 0.
        // Only keys in ROLE_AND_USER are compared, so other posted fields do not affect the check.
        assertEquals(mapOf("behavior" to "2", "cpUid" to "cp-42", "roleId" to "r-7", "roleName" to "Knight",
            "roleGrade" to "12", "serverId" to "s1", "serverName" to "Dawn", "vipGrade" to "3", "coinNum" to "0",
            "userid" to "u-1", "sessionid" to "session-1"), fields.filterKeys { it in ROLE_AND_USER })
        // union is in ROLE_AND_USER but absent from the expected map; this line pins that it is
        // not posted at all.
        assertEquals(null, fields["union"])
    }

    companion object {
        private val ROLE_AND_USER = setOf("behavior", "cpUid", "roleId", "roleName", "roleGrade", "serverId",
            "serverName", "vipGrade", "coinNum", "union", "userid", "sessionid")
    }
}
