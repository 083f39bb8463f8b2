/*
 * Installs the crash handler and uploads crash logs left in the Crash folder of the external cache
 * directory. Each log is posted on the IO thread and deleted only after the server accepts it, so
 * logs that fail stay for the next install call.
 */
package com.valmelor.gamesdk.internal

import android.content.Context
import android.os.Build
import com.valmelor.gamesdk.internal.http.ApiClient
import com.valmelor.gamesdk.util.Logger
import com.valmelor.gamesdk.util.getModel
import java.io.File

object CrashReporter {

    fun getCrashFile(context: Context): File {
        return createCrashFile(context)
    }

    private fun createCrashFile(context: Context): File {
        val dir = File(context.externalCacheDir, "Crash")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // Each call takes a new name from the current millisecond count, so a crash never
        // overwrites an earlier log.
        return File(dir, System.currentTimeMillis().toString() + ".log")
    }

    fun install(ctx: Context) {
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(ctx))
        // Runs after the handler is set, so it sends logs written by earlier crashes.
        uploadCrashLogs(ctx)
    }

    private fun uploadCrashLogs(context: Context) {
        val crashDir = File(context.externalCacheDir, "Crash")
        if (crashDir.exists()) {
            Logger.debug("Crash", "crashDir.listFiles().size = " + crashDir.listFiles()?.size)
            AsyncExecutor.runOnIoThread {
                val osVersion = "${Build.VERSION.RELEASE}(${Build.VERSION.SDK_INT})"
                crashDir.listFiles()?.forEach {
                    val log = it.readText()
                    try {
                        val response = ApiClient.apiService.crashReport(log,
                            getModel(), osVersion).execute()
                        if (response.isSuccessful) {
                            val body = response.body()
                            if (body != null) {
                                // A file is removed only on HTTP success with a body whose code is
                                // 0; any other result or a thrown exception keeps it.
                                if (body.code == 0) {
                                    Logger.debug("Crash", "Report crash log success.")
                                    it.delete()
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

}
