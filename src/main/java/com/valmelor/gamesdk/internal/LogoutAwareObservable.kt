/*
 * Broadcasts a logout to its observers, calling setChanged first because Observable notifies only
 * when marked changed.
 */
package com.valmelor.gamesdk.internal

import java.util.Observable

/**
 * Tells its observers of a logout.
 */
@Suppress("DEPRECATION")
object LogoutAwareObservable : Observable() {

    fun onLogout() {
        setChanged()
        notifyObservers()
    }
}
