/*
 * Provides reflective get and set for the isExternalForgetPW flag of a ServerRealm through one
 * property reference.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object IsExternalForgetPWProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "isExternalForgetPW", "isExternalForgetPW()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ServerRealm).isExternalForgetPW
    }

    /**
     * Only a non-null Boolean can be assigned.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).isExternalForgetPW = value as Boolean
    }
}
