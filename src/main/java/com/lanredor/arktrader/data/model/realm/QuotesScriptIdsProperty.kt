/*
 * Gives untyped get and set access to the quotesScriptIds string of ServerRealm through a
 * singleton property reference.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object QuotesScriptIdsProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "quotesScriptIds", "getQuotesScriptIds()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ServerRealm).quotesScriptIds
    }

    /**
     * The nullable cast lets null be stored.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).quotesScriptIds = value as String?
    }
}
