package com.lanredor.arktrader.data.model.realm

import io.realm.kotlin.types.RealmList
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ProxyServersProperty : MutablePropertyReference1Impl(ServerRealm::class.java, "proxyServers", "getProxyServers()Lio/realm/kotlin/types/RealmList;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ServerRealm).proxyServers
    }

    /**
     * The RealmList element type is unchecked at runtime, so a list of other objects passes this
     * cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ServerRealm).proxyServers = value as RealmList<ProxyServerRealm>
    }
}
