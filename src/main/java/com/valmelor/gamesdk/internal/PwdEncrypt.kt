/*
 * Encrypts and decrypts password strings with DES in CBC mode with PKCS5 padding through
 * EncryptUtils. It passes CryptoKeys.key() both as the key and as the fourth argument.
 */
package com.valmelor.gamesdk.internal

import android.support.annotation.Keep
import com.valmelor.gamesdk.util.EncryptUtils

@Keep
object PwdEncrypt {

    @JvmStatic
    fun encryptPwd(pwd: String): String {
        return String(
            EncryptUtils.encrypt(
                pwd.toByteArray(),
                CryptoKeys.key(),
                "DES/CBC/PKCS5Padding",
                CryptoKeys.key()
            )
        )
    }

    @JvmStatic
    fun decryptPwd(source: String): String {
        // String(...) and toByteArray() use the default charset, which is UTF-8 on Android.
        return String(
            EncryptUtils.decrypt(
                source.toByteArray(),
                CryptoKeys.key(),
                "DES/CBC/PKCS5Padding",
                CryptoKeys.key()
            )
        )
    }

}
