/*
 * Wraps the isSimpleQuotes flag of ServerRealm in a property reference for untyped reflective get
 * and set.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object IsSimpleQuotesProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "isSimpleQuotes", "isSimpleQuotes()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ServerRealm).isSimpleQuotes
    }

    /**
     * Null fails the Boolean cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).isSimpleQuotes = value as Boolean
    }
}
