/*
 * Gives reflective access to ServerRealm's Boolean isSecure, and the descriptor is isSecure()Z
 * because Kotlin keeps an is-prefixed property's name for its getter.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

/** 
 *  Property reference to [ServerRealm].isSecure
 */
private object IsSecureProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "isSecure", "isSecure()Z", 0) {
    override fun get(receiver: Any?): Any? = (receiver as ServerRealm).isSecure
    
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).isSecure = value as Boolean
    }
    
}
