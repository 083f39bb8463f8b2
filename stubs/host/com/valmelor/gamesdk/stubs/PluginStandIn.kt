// Stand-in for the code of the four plugins (sign-in, billing and the rest are not rebuilt): it
// answers a started plugin activity through PluginHostFactory.create(), as that plugin would. The
// billing answer is always unpaid; the center plugin's Floater prints what it is asked to do.
package com.valmelor.gamesdk.stubs

import android.app.Activity
import android.content.Intent
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.valmelor.gamesdk.UserToken
import com.valmelor.gamesdk.internal.Constants
import com.valmelor.gamesdk.internal.PluginHostFactory
import com.valmelor.gamesdk.internal.floater.Floater
import java.util.UUID

object PluginStandIn {

    /**
     * The login plugin signs the given user in, the pay plugin answers unpaid, and the exit guide
     * exits the game.
     */
    fun answer(intent: Intent, username: String = "") {
        val host = PluginHostFactory.create()
        when (intent.component?.className) {
            Constants.LOGIN_ACTIVITY_CLASS_NAME -> host.onLoginSuccess(
                UserToken(UUID.nameUUIDFromBytes(username.toByteArray()).toString(), UUID.randomUUID().toString(), username))
            Constants.PAY_ACTIVITY_CLASS_NAME -> {
                val request = Gson().fromJson(intent.getStringExtra(Constants.KEY_PAY_REQUEST_JSON), JsonObject::class.java)
                host.onPayFailed("order ${request["orderId"].asString} not paid")
            }
            Constants.EXIT_GAME_ACTIVITY_CLASS_NAME -> host.onExitGame()
        }
    }

    /**
     * The center plugin hands its Floater to the host.
     */
    fun startCenter() {
        PluginHostFactory.create().setFloaterImpl(object : Floater {
            override fun show(activity: Activity) = println("floater: show on ${activity.javaClass.simpleName}")

            override fun hide() = println("floater: hide")

            override fun toggle() = println("floater: toggle")

            override fun update() = println("floater: update")

            override fun onResume() = println("floater: resume")

            override fun onPause() = println("floater: pause")
        })
    }
}
