/*
 * Routes get and set of the simpleSignup flag on a ServerRealm through a single mutable property
 * reference.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object SimpleSignupProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "simpleSignup", "getSimpleSignup()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ServerRealm).simpleSignup
    }

    /**
     * The value must be a Boolean.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).simpleSignup = value as Boolean
    }
}
