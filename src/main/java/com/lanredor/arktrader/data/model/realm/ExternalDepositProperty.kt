/*
 * Reads and writes the externalDeposit flag on a ServerRealm through a singleton mutable property
 * reference object.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ExternalDepositProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "externalDeposit", "getExternalDeposit()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ServerRealm).externalDeposit
    }

    /**
     * The value must be a non-null Boolean.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).externalDeposit = value as Boolean
    }
}
