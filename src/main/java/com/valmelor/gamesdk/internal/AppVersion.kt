/*
 * Gson binds the JSON keys named in SerializedName to these fields, including a nested list of
 * PluginVersion entries.
 */
package com.valmelor.gamesdk.internal

import com.google.gson.annotations.SerializedName

data class AppVersion(

    @SerializedName("version_code")
    var versionCode: Int = 0,

    @SerializedName("version_name")
    var versionName: String?,

    @SerializedName("downurl")
    var downloadUrl: String?,

    @SerializedName("forceUpdate")
    var forceUpdate: Int = 0,

    @SerializedName("plugins")
    var plugins: List<PluginVersion>

)
