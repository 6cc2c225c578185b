/*
 * Lets callers get and set the quotesOnlyUsers string of a ServerRealm through one mutable
 * property reference.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object QuotesOnlyUsersProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "quotesOnlyUsers", "getQuotesOnlyUsers()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ServerRealm).quotesOnlyUsers
    }

    /**
     * Unlike a nullable cast, this one rejects null.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).quotesOnlyUsers = value as String
    }
}
