/*
 * Exposes the hasDedicatedMobile flag of ServerRealm as a mutable property reference usable
 * without a typed receiver.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object HasDedicatedMobileProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "hasDedicatedMobile", "getHasDedicatedMobile()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ServerRealm).hasDedicatedMobile
    }

    /**
     * The value must be a non-null Boolean.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).hasDedicatedMobile = value as Boolean
    }
}
