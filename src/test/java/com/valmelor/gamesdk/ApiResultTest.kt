/*
 * Checks that ActivationReporter sets the ACTIVATED pref only for a JSON envelope with code 0.
 * MockWebServer on the configured server port answers one response per round. Each round enqueues
 * the answer, triggers the report and waits until the server has seen the request and OkHttp has
 * no running call. It then idles the main looper, where the callback runs, before reading the
 * pref.
 */
package com.valmelor.gamesdk

import android.provider.Settings
import com.valmelor.gamesdk.GameHost.app
import com.valmelor.gamesdk.GameHost.idle
import com.valmelor.gamesdk.GameHost.waitFor
import com.valmelor.gamesdk.internal.ActivationReporter
import com.valmelor.gamesdk.internal.AppConfig
import com.valmelor.gamesdk.internal.Prefs
import com.valmelor.gamesdk.internal.http.ApiClient
import java.net.URI
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Only a Success or Nil answer marks the device as activated.
 */
@RunWith(RobolectricTestRunner::class)
class ApiResultTest {

    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    private fun activatedBy(response: MockResponse): Boolean {
        server.enqueue(response)
        ActivationReporter.reportActivation(app)
        // The result is ignored. The wait makes sure the call has started, so the dispatcher check
        // below cannot pass before anything has run.
        server.takeRequest(10, TimeUnit.SECONDS)
        waitFor { ApiClient.okHttpClient.dispatcher().runningCallsCount() == 0 }
        // Callbacks reach the UI thread through AsyncExecutor, so the pref is written only once
        // this idle runs them.
        idle()
        return Prefs.getBoolean("ACTIVATED")
    }

    @Test
    fun onlyAZeroCodeActivates() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        server.start(URI(AppConfig.getServerUrl()).port)

        // The failing answers come first: once ACTIVATED is true, a later round could no longer
        // show false.
        assertFalse(activatedBy(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)))
        assertFalse(activatedBy(MockResponse().setResponseCode(500)))
        // A 204 has no body, so there is no envelope and the device must not count as activated.
        assertFalse(activatedBy(MockResponse().setResponseCode(204)))
        assertFalse(activatedBy(MockResponse().setBody("""{"code":1,"message":"no such app","data":null}""")))
        assertTrue(activatedBy(MockResponse().setBody("""{"code":0,"message":"ok","data":null}""")))
    }
}
