/*
 * Realm stores one account per object here, with login, server and screen settings; every field
 * has a default so Realm can build an empty instance.
 */
package com.lanredor.arktrader.data.model.realm

import com.lanredor.arktrader.data.global.Constants
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

open class UnPwRealm: RealmObject {
    /**
     * Realm allows one object per id, so saving a second with the same id needs an update policy.
     */
    @PrimaryKey
    var id: String = ""
    var name: String = ""
    var password: String = ""
    var server: String = ""
    var symbolIds: String = ""
    var accountString: String = ""
    var userID: String = ""
    var userTypeId: Int = 1
    var proxyServerUrls: String = ""
    var balanceServerUrl: String = ""
    /**
     * A new record starts with the screen id Constants.NAV_ID_QUOTES until another id is stored.
     */
    var lastScreenId: Long = Constants.NAV_ID_QUOTES
    var isLastScreenSave: Boolean = true
    var amountType: Int = 1
    var sltpType: Int = 1
}
