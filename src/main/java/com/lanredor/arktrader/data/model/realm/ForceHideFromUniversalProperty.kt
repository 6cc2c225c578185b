/*
 * Provides a mutable property reference for the forceHideFromUniversal flag, letting callers get
 * or set it on any ServerRealm.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ForceHideFromUniversalProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "forceHideFromUniversal", "getForceHideFromUniversal()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ServerRealm).forceHideFromUniversal
    }

    /**
     * A null or non-Boolean value throws on the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).forceHideFromUniversal = value as Boolean
    }
}
