/*
 * Exposes ServerRealm.balanceServers as a mutable property reference, so code holding only the
 * reference can read or replace the list on any ServerRealm.
 */
package com.lanredor.arktrader.data.model.realm

import io.realm.kotlin.types.RealmList
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object BalanceServersProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "balanceServers", "getBalanceServers()Lio/realm/kotlin/types/RealmList;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ServerRealm).balanceServers
    }

    /**
     * A value that is not a RealmList throws ClassCastException.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).balanceServers = value as RealmList<BalanceServerRealm>
    }
}
