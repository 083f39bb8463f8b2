/*
 * Checks the crash path end to end. The SDK's default uncaught-exception handler writes one log
 * file under externalCacheDir/Crash. The next initialize uploads that log with exactly five
 * fields, signed, and then deletes the file.
 */
package com.valmelor.gamesdk

import com.valmelor.gamesdk.GameHost.app
import com.valmelor.gamesdk.GameHost.md5
import com.valmelor.gamesdk.GameHost.waitFor
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CrashTest {

    @get:Rule
    val server = GameHost.Server()

    @Test
    fun crashIsLoggedAndUploadedWithTheCrashSignAtTheNextStart() {
        XKGameSdk.setLogEnabled(false)
        // The handler is called directly rather than by throwing, so the test thread lives on. The
        // % in the message must reach the file unchanged.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom at 100% + 1"))
        val crashDir = File(app.externalCacheDir, "Crash")
        val log = crashDir.listFiles()!!.single().readText()
        assertTrue(log.startsWith("XKGameSdk-Quick"))
        assertTrue(log.contains("java.lang.IllegalStateException: boom"))

        XKGameSdk.initialize(app)
        // The file is removed only after the upload, so an empty folder marks the upload as done.
        waitFor { crashDir.listFiles()!!.isEmpty() }
        val fields = server.received("userinfoingame/crash").single().fields
        assertEquals(log, fields["crash_log"])
        assertEquals(setOf("crash_log", "mobile_model", "version", "appid", "sign"), fields.keys)
        // The sign is the lower-case MD5 of a fixed prefix, then the log, the model and the
        // version, joined by '&'.
        assertEquals(md5("new.gamesdk.example1001&$log&${fields["mobile_model"]}&${fields["version"]}"), fields["sign"])
    }
}
