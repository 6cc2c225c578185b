/*
 * Wraps ServerRealm's androidURL in a mutable property reference whose get and set first cast an
 * untyped receiver to ServerRealm.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

/** 
 *  Property reference to [ServerRealm].androidURL
 */
private object AndroidURLProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "androidURL", "getAndroidURL()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as ServerRealm).androidURL
    
    /**
     * Null is stored as given, and a non-String value throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).androidURL = value as String?
    }
    
}
