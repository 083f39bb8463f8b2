/*
 * Runs blocks either on a shared cached thread pool or on the main thread, and both executors are
 * created lazily on first use.
 */
package com.valmelor.gamesdk.internal

import android.os.Handler
import android.os.Looper
import android.support.annotation.Keep
import java.util.concurrent.Executor
import java.util.concurrent.Executors

@Keep
object AsyncExecutor {

    /**
     * A cached pool reuses idle threads and starts new ones as needed, so concurrent blocks do not
     * wait behind each other.
     */
    private val ioExecutor: Executor by lazy { Executors.newCachedThreadPool() }

    private val uiExecutor: Executor by lazy { MainThreadExecutor() }

    /**
     * Send a runnable to io thread.
     * @param block the block which will run in the thread.
     */
    @JvmStatic
    fun runOnIoThread(block: () -> Unit) {
        ioExecutor.execute(block)
    }

    /**
     * Send a runnable to ui thread.
     * @param block the block which will run in the thread.
     */
    @JvmStatic
    fun runOnUiThread(block: () -> Unit) {
        uiExecutor.execute(block)
    }

    private class MainThreadExecutor : Executor {

        private val handler: Handler =
            Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            // Posting always defers the block, even when execute is called on the main thread.
            handler.post(command)
        }

    } // end of MainThreadExecutor class

}
