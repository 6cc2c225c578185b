/*
 * Routes get and set of the forceShow flag on a ServerRealm through one mutable property reference
 * object.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ForceShowProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "forceShow", "getForceShow()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ServerRealm).forceShow
    }

    /**
     * Boolean only; null fails the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).forceShow = value as Boolean
    }
}
