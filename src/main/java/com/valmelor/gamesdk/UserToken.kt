/*
 * Immutable login result with value equality, delivered to onLoginSuccess and returned by
 * getLoggedUser.
 */
package com.valmelor.gamesdk

import android.support.annotation.Keep

@Keep
data class UserToken(val userId: String, val token: String, val username: String)
