/*
 * Exposes ServerRealm's androidBuild as a mutable property reference that reads and writes it
 * through casts of untyped receivers and values.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

/** 
 *  Property reference to [ServerRealm].androidBuild
 */
private object AndroidBuildProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "androidBuild", "getAndroidBuild()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as ServerRealm).androidBuild
    
    /**
     * Null is accepted, and any other non-String value throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).androidBuild = value as String?
    }
    
}
