/*
 * Provides a mutable property reference to ServerRealm's Boolean hideSLTPOnMarket, passing the JVM
 * getter descriptor getHideSLTPOnMarket()Z to the superclass.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

/** 
 *  Property reference to [ServerRealm].hideSLTPOnMarket
 */
private object HideSLTPOnMarketProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "hideSLTPOnMarket", "getHideSLTPOnMarket()Z", 0) {
    override fun get(receiver: Any?): Any? = (receiver as ServerRealm).hideSLTPOnMarket
    
    /**
     * Null or a non-Boolean value fails this cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).hideSLTPOnMarket = value as Boolean
    }
    
}
