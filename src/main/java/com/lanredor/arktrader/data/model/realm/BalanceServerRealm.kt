package com.lanredor.arktrader.data.model.realm

import io.realm.kotlin.types.RealmObject

/**
 * One balance server of a [ServerRealm]; selected marks the one the user logs in through.
 */
open class BalanceServerRealm : RealmObject {
    var URL: String? = ""
    var selected: Boolean = false
}
