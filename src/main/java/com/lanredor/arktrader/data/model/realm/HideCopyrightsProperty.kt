/*
 * Gives get and set access to ServerRealm.hideCopyrights through one mutable property reference
 * with untyped arguments.
 */
package com.lanredor.arktrader.data.model.realm

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object HideCopyrightsProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "hideCopyrights", "getHideCopyrights()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ServerRealm).hideCopyrights
    }

    /**
     * A null value throws rather than clearing the flag.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).hideCopyrights = value as Boolean
    }
}
