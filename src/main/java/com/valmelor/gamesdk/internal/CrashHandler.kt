/*
 * Records an uncaught exception to a fresh log file, then passes it to the default handler that
 * was in place before, or kills the process when there was none. CrashReporter.install creates
 * this handler and sets it as the default, and CrashReporter.getCrashFile supplies the path. The
 * log holds a header line, the time, the logged-in user id when there is one, app and device
 * details, then the stack trace.
 */
package com.valmelor.gamesdk.internal

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.text.format.DateFormat
import com.valmelor.gamesdk.XKGameSdk
import com.valmelor.gamesdk.util.Logger
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter

class CrashHandler(private val context: Context) : Thread.UncaughtExceptionHandler {

    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    init {
        // Read at construction, before install replaces the default, so it holds the prior handler
        // and not this one; otherwise forwarding would call back into itself.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
    }

    /**
     * 将错误日志记录到文件
     */
    private fun writeCrashLog(e: Throwable) {
        val pi = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)

        val timestamp = DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis())

        val crashFile: File = CrashReporter.getCrashFile(context)

        // FileWriter creates the file under its new millisecond name, and use closes the writer
        // even when printing fails.
        val printWriter = PrintWriter(BufferedWriter(FileWriter(crashFile)))
        printWriter.use {
            it.println("XKGameSdk-Quick")
            it.println(timestamp)
            if (XKGameSdk.isLogged()) {
                val loggedUser = XKGameSdk.getLoggedUser()!!
                it.println("-----")
                it.println("Login User:" + loggedUser.userId)
            }
            it.println("App Version: " + pi.versionCode + " -- " + pi.versionName)
            it.println("Android Version: " + Build.VERSION.RELEASE + " -- " + Build.VERSION.SDK_INT)
            it.println("Vendor: " + Build.MANUFACTURER)
            it.println("Model: " + Build.MODEL)
            it.println("CPU ABI: " + Build.CPU_ABI)
            it.println()
            e.printStackTrace(it)
            it.flush()
        }
        Logger.debug(TAG, "Crash log written in " + crashFile.absolutePath)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        Logger.debug(TAG, "begin capture exception")
        try {
            writeCrashLog(e)
        } catch (e1: Exception) {
            Logger.err(TAG, "capture exception error")
        }

        // 有原来的默认处理器则交给它处理，否则结束进程。
        if (defaultHandler != null) {
            defaultHandler?.uncaughtException(t, e)
        } else {
            // 结束当前进程
            Process.killProcess(Process.myPid())
        }
    }

    companion object {
        private const val TAG = "CrashHandler"
    }
}
