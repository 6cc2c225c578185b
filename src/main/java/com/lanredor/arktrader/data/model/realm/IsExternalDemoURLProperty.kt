/*
 * Exposes the isExternalDemoURL flag of ServerRealm for untyped get and set through a singleton
 * property reference.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object IsExternalDemoURLProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "isExternalDemoURL", "isExternalDemoURL()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ServerRealm).isExternalDemoURL
    }

    /**
     * Non-Boolean values throw ClassCastException.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).isExternalDemoURL = value as Boolean
    }
}
