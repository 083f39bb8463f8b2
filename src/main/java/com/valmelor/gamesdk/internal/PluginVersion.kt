/*
 * Holds one plugin entry from the server's version list, filled by Gson from the version, filename
 * and path keys, with value equality over all three fields.
 */
package com.valmelor.gamesdk.internal

import com.google.gson.annotations.SerializedName

class PluginVersion {

    @SerializedName("version")
    var version: Int = 0

    @SerializedName("filename")
    var name: String

    @SerializedName("path")
    var downloadUrl: String

    constructor(version: Int = 0, name: String, downloadUrl: String) {
        this.version = version
        this.name = name
        this.downloadUrl = downloadUrl
    }

    /**
     * The component functions let callers destructure an entry as (version, name, downloadUrl).
     */
    operator fun component1(): Int = version

    operator fun component2(): String = name

    operator fun component3(): String = downloadUrl

    fun copy(version: Int = this.version, name: String = this.name, downloadUrl: String = this.downloadUrl): PluginVersion {
        return PluginVersion(version, name, downloadUrl)
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is PluginVersion && (this.version == other.version && this.name == other.name && this.downloadUrl == other.downloadUrl)
    }

    override fun hashCode(): Int {
        // Example: version 2 with name hash 10 and URL hash 5 gives 62, then 31 * 72 = 2232, then
        // 2237.
        var result = 31 * version
        result = 31 * (result + name.hashCode())
        return result + downloadUrl.hashCode()
    }

    override fun toString(): String {
        return "PluginVersion(version=$version, name=$name, downloadUrl=$downloadUrl)"
    }
}
