/*
 * Wraps the JDK's Cipher and MessageDigest. encrypt and decrypt are inverses, and both use Base64
 * with no line breaks as the text form. Both build the cipher through one helper from the same
 * key, transformation and IV.
 */
package com.valmelor.gamesdk.util

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object EncryptUtils {

    /**
     * Encrypts data with the key and IV; gives the cipher text Base64-encoded.
     */
    @JvmStatic
    fun encrypt(data: ByteArray, key: ByteArray, transformation: String, iv: ByteArray): ByteArray {
        return Base64.encode(cipher(Cipher.ENCRYPT_MODE, key, transformation, iv).doFinal(data), Base64.NO_WRAP)
    }

    /**
     * Decrypts Base64-encoded cipher text, as encrypt gives it.
     */
    @JvmStatic
    fun decrypt(data: ByteArray, key: ByteArray, transformation: String, iv: ByteArray): ByteArray {
        return cipher(Cipher.DECRYPT_MODE, key, transformation, iv).doFinal(Base64.decode(data, Base64.NO_WRAP))
    }

    private fun cipher(mode: Int, key: ByteArray, transformation: String, iv: ByteArray): Cipher {
        val cipher = Cipher.getInstance(transformation)
        // The key's algorithm is the part of transformation before '/', so "DES/CBC/PKCS5Padding"
        // gives "DES". The key and iv must have the lengths that algorithm needs, or init throws.
        cipher.init(mode, SecretKeySpec(key, transformation.substringBefore('/')), IvParameterSpec(iv))
        return cipher
    }

    /**
     * The MD5 of the text in hex.
     */
    @JvmStatic
    fun encryptMD5ToString(text: String): String {
        // Two upper-case hex digits per byte, so the byte 0x0A becomes "0A" and the result always
        // has 32 characters.
        return MessageDigest.getInstance("MD5").digest(text.toByteArray())
            .joinToString("") { String.format("%02X", it) }
    }
}
