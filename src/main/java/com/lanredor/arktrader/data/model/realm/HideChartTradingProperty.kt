package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Name keeps its capital H to match the HideChartTrading field; the getter is getHideChartTrading.
 */
internal object HideChartTradingProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "HideChartTrading", "getHideChartTrading()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ServerRealm).HideChartTrading
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).HideChartTrading = value as Boolean
    }
}
