/*
 * Reads and writes the isExternalWithdrawURL flag of a ServerRealm through a single mutable
 * property reference object.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object IsExternalWithdrawURLProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "isExternalWithdrawURL", "isExternalWithdrawURL()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ServerRealm).isExternalWithdrawURL
    }

    /**
     * Receiver and value are both cast, so wrong types throw.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).isExternalWithdrawURL = value as Boolean
    }
}
