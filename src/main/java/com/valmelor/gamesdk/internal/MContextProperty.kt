/*
 * Stands as a mutable property reference named mContext on one GameSdkImpl, passing reads to
 * GameSdkImpl.contextOf and writes to GameSdkImpl.setContext.
 */
package com.valmelor.gamesdk.internal

import android.content.Context
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class MContextProperty
internal constructor(receiver: GameSdkImpl) : MutablePropertyReference0(receiver) {
    override fun get(): Any? {
        return GameSdkImpl.contextOf(receiver as GameSdkImpl)
    }

    override val name: String
        get() = "mContext"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(GameSdkImpl::class.java)
    }

    override fun getSignature(): String {
        return "getMContext()Landroid/content/Context;"
    }

    override fun set(value: Any?) {
        // The receiver must be a GameSdkImpl and the value a Context or null, or the cast throws
        // ClassCastException.
        GameSdkImpl.setContext(receiver as GameSdkImpl, value as Context?)
    }
}
