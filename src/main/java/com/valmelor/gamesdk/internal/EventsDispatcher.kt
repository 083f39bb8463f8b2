/*
 * Fans each SDK event out to every registered EventsReceiver, calling them in the order they were
 * added.
 */
package com.valmelor.gamesdk.internal

import com.valmelor.gamesdk.EventsReceiver
import com.valmelor.gamesdk.UserToken

object EventsDispatcher {

    /**
     * Receivers are never removed, and one added twice is called twice per event; adding from
     * inside a callback while a dispatch loop runs breaks that loop's iteration.
     */
    private val receivers = ArrayList<EventsReceiver>()

    fun dispatchExitGame() {
        for (receiver in receivers) {
            receiver.onExitGame()
        }
    }

    fun addReceiver(receiver: EventsReceiver) {
        receivers.add(receiver)
    }

    fun dispatchLoginSuccess(userToken: UserToken) {
        for (receiver in receivers) {
            receiver.onLoginSuccess(userToken)
        }
    }

    fun dispatchPayFailed(error: String) {
        for (receiver in receivers) {
            receiver.onPayFailed(error)
        }
    }

    fun dispatchLoginFailed() {
        for (receiver in receivers) {
            receiver.onLoginFailed()
        }
    }

    fun dispatchLogout() {
        for (receiver in receivers) {
            receiver.onLogout()
        }
    }

    fun dispatchPaySuccess() {
        for (receiver in receivers) {
            receiver.onPaySuccess()
        }
    }

}
