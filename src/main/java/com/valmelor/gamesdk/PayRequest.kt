/*
 * Describes one payment order handed to XKGameSdk.launchPay. Because the constructor is private,
 * instances only come from Builder.build(), which copies every builder field into read-only
 * properties at that moment. Later setter calls on the same builder leave an already built request
 * unchanged. amount is the only required value and is fixed by the Builder constructor. Every
 * other field is optional: strings default to null and counts to fixed defaults.
 */
package com.valmelor.gamesdk

import android.support.annotation.Keep

@Keep
class PayRequest private constructor(builder: Builder) {

    /**
     * Taken unchanged from the Builder constructor argument; no range or sign check happens on
     * this path.
     */
    val amount = builder.amount

    val orderId = builder.orderId

    val productId = builder.productId

    val productName = builder.productName

    val productDesc = builder.productDesc

    val buyNum = builder.buyNum

    val coinNum = builder.coinNum

    val serverId = builder.serverId

    val serverName = builder.serverName

    val roleId = builder.roleId

    val roleName = builder.roleName

    val roleGrade = builder.roleGrade

    val vipGrade = builder.vipGrade

    val notifyUrl = builder.notifyUrl

    val payload = builder.payload

    @Keep
    class Builder constructor(val amount: Int) {

        /**
         * Defaults to 1, so a request built without setBuyNum describes a single item; coinNum and
         * vipGrade default to 0 and roleGrade to 1.
         */
        var buyNum = 1
            private set

        var coinNum = 0
            private set

        /**
         * String fields start as null, and the setters take non-null Strings, so once a field is
         * set it cannot be cleared back to null.
         */
        var notifyUrl: String? = null
            private set

        var orderId: String? = null
            private set

        var payload: String? = null
            private set

        var productDesc: String? = null
            private set

        var productId: String? = null
            private set

        var productName: String? = null
            private set

        var roleGrade = 1
            private set

        var roleId: String? = null
            private set

        var roleName: String? = null
            private set

        var serverId: String? = null
            private set

        var serverName: String? = null
            private set

        var vipGrade = 0
            private set

        /**
         * Each call creates a new PayRequest from the builder's current state. For example,
         * build(), then setOrderId("b"), then build() again gives two requests that differ only in
         * orderId.
         */
        fun build(): PayRequest {
            return PayRequest(this)
        }

        /**
         * Like every setter here, stores the value without validation and returns the same builder
         * for chaining; calling it twice keeps only the last value.
         */
        fun setBuyNum(buyNum: Int): Builder {
            this.buyNum = buyNum
            return this
        }

        fun setCoinNum(coinNum: Int): Builder {
            this.coinNum = coinNum
            return this
        }

        fun setNotifyUrl(notifyUrl: String): Builder {
            this.notifyUrl = notifyUrl
            return this
        }

        fun setOrderId(orderId: String): Builder {
            this.orderId = orderId
            return this
        }

        fun setPayload(payload: String): Builder {
            this.payload = payload
            return this
        }

        fun setProductDesc(productDesc: String): Builder {
            this.productDesc = productDesc
            return this
        }

        fun setProductId(productId: String): Builder {
            this.productId = productId
            return this
        }

        fun setProductName(productName: String): Builder {
            this.productName = productName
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

        fun setVipGrade(vipGrade: Int): Builder {
            this.vipGrade = vipGrade
            return this
        }
    }

    /**
     * Prints all fifteen properties in declaration order, payload and notifyUrl included; unset
     * strings appear as "null".
     */
    override fun toString(): String {
        return "PayRequest(amount=$amount, orderId=$orderId, productId=$productId, productName=$productName, productDesc=$productDesc, buyNum=$buyNum, coinNum=$coinNum, serverId=$serverId, serverName=$serverName, roleId=$roleId, roleName=$roleName, roleGrade=$roleGrade, vipGrade=$vipGrade, notifyUrl=$notifyUrl, payload=$payload)"
    }


}
