/*
 * Lets generic code read or set the isExternalRealURL flag on a ServerRealm through a singleton
 * property reference.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object IsExternalRealURLProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "isExternalRealURL", "isExternalRealURL()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ServerRealm).isExternalRealURL
    }

    /**
     * A null value throws on the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).isExternalRealURL = value as Boolean
    }
}
