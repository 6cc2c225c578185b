package com.lanredor.arktrader.data.model.realm

import io.realm.kotlin.types.RealmObject

/**
 * One proxy server of a [ServerRealm]; selected marks the one in use.
 */
open class ProxyServerRealm : RealmObject {
    var URL: String? = ""
    var selected: Boolean = false
}
