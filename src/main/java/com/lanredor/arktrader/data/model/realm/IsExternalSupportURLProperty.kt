/*
 * Exposes ServerRealm.isExternalSupportURL as a mutable property reference whose get and set
 * accept untyped arguments.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object IsExternalSupportURLProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "isExternalSupportURL", "isExternalSupportURL()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ServerRealm).isExternalSupportURL
    }

    /**
     * The value cast rejects both null and non-Boolean input.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).isExternalSupportURL = value as Boolean
    }
}
