/*
 * Two thin wrappers hand a block to AsyncExecutor: async to its IO thread, ui to the main thread.
 */
package com.valmelor.gamesdk.internal.ktx

import android.support.annotation.Keep
import android.support.annotation.UiThread
import android.support.annotation.WorkerThread

import com.valmelor.gamesdk.internal.AsyncExecutor

@Keep
@UiThread
fun async(block: () -> Unit) {
    AsyncExecutor.runOnIoThread(block)
}

@Keep
@WorkerThread
fun ui(block: () -> Unit) {
    AsyncExecutor.runOnUiThread(block)
}
