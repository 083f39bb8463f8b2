/*
 * Checks a PayRequest's eight required string fields in a fixed order and returns a pair of a pass
 * flag and a message. The first null or empty field ends the check, so only one problem is ever
 * reported.
 */
package com.valmelor.gamesdk.internal

import com.valmelor.gamesdk.PayRequest

/**
 * 校验支付参数，依次检查每个必填字段是否为空
 */
fun validatePayRequest(payRequest: PayRequest): Pair<Boolean, String> {
    // Empty strings fail too, though the message says null. With orderId and roleName both empty,
    // only the orderId message comes back.
    if (payRequest.orderId.isNullOrEmpty()) {
        return false to "orderId is null."
    }
    if (payRequest.productId.isNullOrEmpty()) {
        return false to "productId is null."
    }
    if (payRequest.productName.isNullOrEmpty()) {
        return false to "productName is null."
    }
    if (payRequest.productDesc.isNullOrEmpty()) {
        return false to "productDesc is null."
    }
    if (payRequest.serverId.isNullOrEmpty()) {
        return false to "serverId is null."
    }
    if (payRequest.serverName.isNullOrEmpty()) {
        return false to "serverName is null."
    }
    if (payRequest.roleId.isNullOrEmpty()) {
        return false to "roleId is null."
    }
    if (payRequest.roleName.isNullOrEmpty()) {
        return false to "roleName is null."
    }
    // Reached only when every field is non-empty.
    return true to "pass"
}
