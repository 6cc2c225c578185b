/*
 * Wraps the enableEditProfile flag of ServerRealm in a mutable property reference whose get and
 * set take an untyped receiver.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object EnableEditProfileProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "enableEditProfile", "getEnableEditProfile()Z", 0) {
    /**
     * A receiver that is not a ServerRealm throws ClassCastException.
     */
    override fun get(receiver: Any?): Any? {
        return (receiver as ServerRealm).enableEditProfile
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).enableEditProfile = value as Boolean
    }
}
