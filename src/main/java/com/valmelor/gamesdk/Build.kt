/*
 * Exposes the SDK's version name, numeric version code and release date through @Keep top-level
 * functions that return private constants.
 */
package com.valmelor.gamesdk

import android.support.annotation.Keep

private const val VERSION_NAME = "1.0.1"

private const val VERSION_CODE = 101

private const val RELEASE_DATE = "2019.12.27"

@Keep
fun getSdkVersionName(): String {
    return VERSION_NAME
}

@Keep
fun getSdkVersionCode(): Int {
    return VERSION_CODE
}

@Keep
fun getSdkReleaseDate(): String {
    return RELEASE_DATE
}
