/*
 * Makes no call to start the SDK: the test awaits the load latch directly, so the start must come
 * from the application Robolectric creates. It checks that the base, login, pay and center plugins
 * were copied into the private plugins directory and loaded, and that a CrashHandler became the
 * default handler. A second initialize, made to look as if it runs in another process, must leave
 * the host's context as app and install no handler.
 */
package com.valmelor.gamesdk

import android.app.ActivityManager
import android.content.Context
import android.content.ContextWrapper
import android.os.Process
import com.didi.virtualapk.PluginManager
import com.valmelor.gamesdk.GameHost.app
import com.valmelor.gamesdk.GameHost.host
import com.valmelor.gamesdk.internal.CrashHandler
import com.valmelor.gamesdk.internal.PluginLoader
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startCopiesAndLoadsTheFourPluginsAndIgnoresOtherProcesses() {
        assertTrue(PluginLoader.getLoadLatch().await(10, TimeUnit.SECONDS))
        for (name in listOf("base", "login", "pay", "center")) {
            assertTrue(File(app.getDir("plugins", Context.MODE_PRIVATE), "$name.apk").length() > 0)
            assertEquals("com.valmelor.gamesdk.plugin.$name",
                PluginManager.getInstance(app).getLoadedPlugin("com.valmelor.gamesdk.plugin.$name")?.packageName)
        }
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)

        // Makes the only process entry under this pid one named with the :remote suffix, so
        // initialize finds itself outside the main process.
        val other = ActivityManager.RunningAppProcessInfo("${app.packageName}:remote", Process.myPid(), null)
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(other))
        // The handler is cleared first so that the null check after initialize shows the handler
        // was not installed again.
        Thread.setDefaultUncaughtExceptionHandler(null)
        XKGameSdk.initialize(ContextWrapper(app))
        assertSame(app, host.getContext())
        assertEquals(null, Thread.getDefaultUncaughtExceptionHandler())
    }
}
