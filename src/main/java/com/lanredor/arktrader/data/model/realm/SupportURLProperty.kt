package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object SupportURLProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "supportURL", "getSupportURL()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ServerRealm).supportURL
    }

    /**
     * Null is not allowed here, because the setter casts to non-null String before assigning
     * supportURL.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).supportURL = value as String
    }
}
