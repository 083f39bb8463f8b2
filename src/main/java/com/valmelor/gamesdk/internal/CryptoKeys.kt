/*
 * Holds the key bytes PwdEncrypt reads. key() builds a new array on each call, so a caller cannot
 * change KEY.
 */
package com.valmelor.gamesdk.internal

/**
 * The 8-byte DES key that PwdEncrypt uses, also as the IV. The server's key is not in this
 * project: this one stands in for it, and the server must share whichever is set here.
 */
internal object CryptoKeys {

    private const val KEY = "xk-sdk-k"

    fun key(): ByteArray = KEY.toByteArray()
}
