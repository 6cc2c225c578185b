/*
 * Gives reflective get and set access to the enableEditEmailTelePass flag of a ServerRealm through
 * a singleton property reference.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object EnableEditEmailTelePassProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "enableEditEmailTelePass", "getEnableEditEmailTelePass()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ServerRealm).enableEditEmailTelePass
    }

    /**
     * A null value fails the Boolean cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).enableEditEmailTelePass = value as Boolean
    }
}
