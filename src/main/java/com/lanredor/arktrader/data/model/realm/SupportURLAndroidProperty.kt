/*
 * Wraps ServerRealm's supportURLAndroid in a mutable property reference whose getter returns the
 * field untyped and whose setter requires a non-null String.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

/** 
 *  Property reference to [ServerRealm].supportURLAndroid
 */
private object SupportURLAndroidProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "supportURLAndroid", "getSupportURLAndroid()Ljava/lang/String;", 0) {
    /**
     * Any receiver other than a ServerRealm throws here.
     */
    override fun get(receiver: Any?): Any? = (receiver as ServerRealm).supportURLAndroid
    
    /**
     * Null fails the String cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).supportURLAndroid = value as String
    }
    
}
