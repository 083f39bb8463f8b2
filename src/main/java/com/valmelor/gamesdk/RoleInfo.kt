/*
 * Carries a player's role snapshot for XKGameSdk.reportRoleInfo. It is built the same way as
 * PayRequest: Builder collects mutable state behind private setters, and build() copies it into
 * read-only properties. behavior is the only constructor argument and therefore the only value
 * that is always supplied.
 */
package com.valmelor.gamesdk

import android.support.annotation.Keep

@Keep
class RoleInfo private constructor(builder: RoleInfo.Builder) {

    val behavior = builder.behavior

    val cpUid = builder.cpUid

    val roleId = builder.roleId

    val roleName = builder.roleName

    val roleGrade = builder.roleGrade

    val serverId = builder.serverId

    val serverName = builder.serverName

    val vipGrade = builder.vipGrade

    val union = builder.union

    val coinNum = builder.coinNum

    @Keep
    class Builder constructor(val behavior: Int) {

        /**
         * Set only through setCPUid, whose spelling differs from the property name; it stays null
         * if that method is never called.
         */
        var cpUid: String? = null
            private set

        var roleId: String? = null
            private set

        var roleName: String? = null
            private set

        /**
         * Defaults match PayRequest.Builder: roleGrade 1, vipGrade 0, coinNum 0.
         */
        var roleGrade = 1
            private set

        var serverId: String? = null
            private set

        var serverName: String? = null
            private set

        var vipGrade = 0
            private set

        /**
         * Like the other strings, there is no way to reset it to null after setUnion is called,
         * because the setter takes a non-null String.
         */
        var union: String? = null
            private set

        var coinNum = 0
            private set

        /**
         * Returns a fresh RoleInfo on every call, so one builder can be reused for several
         * reports. Unlike PayRequest, RoleInfo does not override toString.
         */
        fun build(): RoleInfo {
            return RoleInfo(this)
        }

        fun setCPUid(uid: String): Builder {
            cpUid = uid
            return this
        }

        fun setCoinNum(coinNum: Int): Builder {
            this.coinNum = coinNum
            return this
        }

        fun setRoleGrade(roleGrade: Int): Builder {
            this.roleGrade = roleGrade
            return this
        }

        fun setRoleId(roleId: String): Builder {
            this.roleId = roleId
            return this
        }

        fun setRoleName(roleName: String): Builder {
            this.roleName = roleName
            return this
        }

        fun setServerId(serverId: String): Builder {
            this.serverId = serverId
            return this
        }

        fun setServerName(serverName: String): Builder {
            this.serverName = serverName
            return this
        }

        fun setUnion(union: String): Builder {
            this.union = union
            return this
        }

        fun setVipGrade(vipGrade: Int): Builder {
            this.vipGrade = vipGrade
            return this
        }
    }

}
