/*
 * Routes reads and writes of ServerRealm.isExternalDepositURL through one mutable property
 * reference taking an untyped receiver.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object IsExternalDepositURLProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "isExternalDepositURL", "isExternalDepositURL()Z", 0) {
    /**
     * A receiver that is not a ServerRealm throws.
     */
    override fun get(receiver: Any?): Any? {
        return (receiver as ServerRealm).isExternalDepositURL
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).isExternalDepositURL = value as Boolean
    }
}
