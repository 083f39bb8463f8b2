/*
 * Gson helpers. toMap gives every field Gson writes as a string, for example a grade of 12 becomes
 * "12"; Gson leaves null fields out.
 */
package com.valmelor.gamesdk.internal.ktx

import com.google.gson.Gson
import com.valmelor.gamesdk.RoleInfo

fun Any.toJson(): String = Gson().toJson(this)

/**
 * The fields of the role that are set, values as strings.
 */
fun RoleInfo.toMap(): Map<String, String> =
    Gson().toJsonTree(this).asJsonObject.entrySet().associate { it.key to it.value.asString }
