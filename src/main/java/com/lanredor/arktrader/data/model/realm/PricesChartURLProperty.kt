/*
 * Exposes ServerRealm.pricesChartURL as a mutable property reference, so callers can read or
 * replace the string on any ServerRealm.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object PricesChartURLProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "pricesChartURL", "getPricesChartURL()Ljava/lang/String;", 0) {
    /**
     * Returns the value typed as Any?, so callers must cast it back.
     */
    override fun get(receiver: Any?): Any? {
        return (receiver as ServerRealm).pricesChartURL
    }

    /**
     * Null fails the String cast, like any non-String value.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).pricesChartURL = value as String
    }
}
