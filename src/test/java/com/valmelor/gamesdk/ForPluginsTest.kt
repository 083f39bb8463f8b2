/*
 * Checks the HTTP services that plugins build with createHttpService. Requests gain appid and
 * channel_id, the password goes out encrypted and decrypts back, and a sign covers the fields. The
 * second test checks that the User-Agent taken from the UA pref is dropped when it holds Chinese
 * text.
 */
package com.valmelor.gamesdk

import com.valmelor.gamesdk.GameHost.host
import com.valmelor.gamesdk.GameHost.md5
import com.valmelor.gamesdk.internal.Prefs
import com.valmelor.gamesdk.internal.PwdEncrypt
import com.valmelor.gamesdk.internal.http.ApiResponse
import com.valmelor.gamesdk.internal.http.createHttpService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

@RunWith(RobolectricTestRunner::class)
class ForPluginsTest {

    /**
     * A form-encoded login declared the way a plugin service would be.
     */
    interface AccountService {
        @FormUrlEncoded
        @POST("user/login")
        fun login(@Field("username") name: String, @Field("password") pwd: String, @Field("nickname") nick: String): Call<ApiResponse<Void>>
    }

    @get:Rule
    val server = GameHost.Server()

    @Test
    fun pluginServicesSendSignedRequestsWithEncryptedPasswords() {
        // execute runs synchronously on the test thread, and the body must carry code 0.
        assertEquals(0, createHttpService(AccountService::class.java).login("player1", "secret", "").execute().body()!!.code)

        val fields = server.received("user/login").single().fields
        assertNotEquals("secret", fields["password"])
        assertEquals("secret", PwdEncrypt.decryptPwd(fields["password"]!!))
        // The empty field is still sent; the sign below leaves it out.
        assertEquals("", fields["nickname"])
        assertEquals("1001", fields["appid"])
        assertEquals("example", fields["channel_id"])
        // Signed over the sorted non-empty fields with the plain password, then the sign key.
        val signed = (fields - "sign" + ("password" to "secret")).filterValues { it.isNotEmpty() }.toSortedMap()
        // TreeMap entries print as key=value. With appid=1001, channel_id=example, password=secret
        // and username=player1 among the fields, the text reads
        // "appid=1001&channel_id=example&...&username=player1", and the key follows with no '&'
        // before it.
        assertEquals(md5(signed.entries.joinToString("&") + "example-app-key"), fields["sign"])

        // The host reports the same manifest values the requests carried.
        assertEquals(1001, host.getAppId())
        assertEquals("example-app-key", host.getAppKey())
        assertEquals("example", host.getChannelId())
    }

    @Test
    fun userAgentIsSentOnlyWithoutChinese() {
        val login = createHttpService(AccountService::class.java)
        Prefs.putString("UA", "Mozilla/5.0 (Linux; Android 15) GameWebView")
        login.login("player1", "secret", "").execute()
        Prefs.putString("UA", "Mozilla/5.0 (Linux; Android 15; 华为手机)")
        login.login("player1", "secret", "").execute()
        // Only the first request carries the pref; the second falls back to OkHttp's default
        // agent.
        assertEquals(listOf("Mozilla/5.0 (Linux; Android 15) GameWebView", "okhttp/3.14.9"),
            server.received("user/login").map { it.userAgent })
    }
}
