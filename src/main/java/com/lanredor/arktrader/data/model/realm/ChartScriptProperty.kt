/*
 * Lets generic code read and write the nullable chartScript string of a ServerRealm through one
 * shared property reference object.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ChartScriptProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "chartScript", "getChartScript()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ServerRealm).chartScript
    }

    /**
     * Null is accepted here.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).chartScript = value as String?
    }
}
