/*
 * Lets callers read and overwrite the hideChartTrading flag of a ServerRealm through a singleton
 * mutable property reference.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * The getter of the hideChartTrading field is getHideChartTrading.
 */
internal object HideChartTradingProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "hideChartTrading", "getHideChartTrading()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ServerRealm).hideChartTrading
    }

    /**
     * Both casts throw on a mismatch: the receiver to ServerRealm and the value to Boolean.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).hideChartTrading = value as Boolean
    }
}
