/*
 * Gives reflective get and set access to ServerRealm's nullable helpURL, and any receiver that is
 * not a ServerRealm throws ClassCastException.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

/** 
 *  Property reference to [ServerRealm].helpURL
 */
private object HelpURLProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "helpURL", "getHelpURL()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as ServerRealm).helpURL
    
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).helpURL = value as String?
    }
    
}
