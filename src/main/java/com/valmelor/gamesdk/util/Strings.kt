/*
 * True only for a non-null string of at least one character.
 */
package com.valmelor.gamesdk.util

fun String?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()
