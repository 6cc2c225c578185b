/*
 * Reads and writes the hideOneClick flag on a ServerRealm through a single mutable property
 * reference object.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object HideOneClickProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "hideOneClick", "getHideOneClick()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ServerRealm).hideOneClick
    }

    /**
     * The value must be a Boolean.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).hideOneClick = value as Boolean
    }
}
