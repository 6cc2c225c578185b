/*
 * Wraps ServerRealm.isExternalChangePW in a mutable property reference; its getter signature keeps
 * the is-prefixed name rather than a get prefix.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object IsExternalChangePWProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "isExternalChangePW", "isExternalChangePW()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ServerRealm).isExternalChangePW
    }

    /**
     * Null fails the Boolean cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).isExternalChangePW = value as Boolean
    }
}
