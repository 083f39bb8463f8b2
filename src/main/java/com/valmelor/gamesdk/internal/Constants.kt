/*
 * Shared constants: Chinese error texts used as ApiResult.Error messages, a key name, and fully
 * qualified plugin class names.
 */
package com.valmelor.gamesdk.internal

import android.support.annotation.Keep

@Keep
object Constants {

    const val ERR_CONNECT = "网络连接失败，请稍后重试"

    const val ERR_CONNECT_TIMEOUT = "网络连接超时，请稍后重试"

    const val ERR_SERVICE = "服务器不稳定，请稍后重试"

    const val KEY_PAY_REQUEST_JSON = "PAY_REQUEST_JSON"

    /**
     * These strings must match the plugin classes exactly, because a rename of those classes is
     * not checked at compile time.
     */
    const val LOGIN_ACTIVITY_CLASS_NAME = "com.valmelor.gamesdk.plugin.login.LoginActivity"

    const val EXIT_GAME_ACTIVITY_CLASS_NAME = "com.valmelor.gamesdk.plugin.base.ui.ExitGameGuideActivity"

    const val PAY_ACTIVITY_CLASS_NAME = "com.valmelor.gamesdk.plugin.pay.PayActivity"

    const val VERSION_UPGRADE_SERVICE_CLASS_NAME = "com.valmelor.gamesdk.plugin.base.service.VersionUpgradeService"

}
