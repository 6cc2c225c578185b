/*
 * Persists one trading server in Realm: its branding, main URL, the balance and proxy servers it
 * can route through, optional page URLs and many feature flags. serverUrlWithProxy joins the
 * selected balance server (or serverUrl) and the selected or first proxy into one string.
 * isQuotesOnlyUser matches a name against quotesOnlyUsers. Several properties also have
 * hand-written property reference objects that cast their receiver to ServerRealm.
 */
package com.lanredor.arktrader.data.model.realm

import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject

/**
 * A trading server record from the server list, kept in Realm.
 */
open class ServerRealm : RealmObject {
    var companyName: String = ""
    var companyLogo: String = ""
    var serverUrl: String = ""
    /**
     * serverUrlWithProxy takes the first entry marked selected; with none, serverUrl stands in, so
     * with an empty proxy list too the result is e.g. "host / ".
     */
    var balanceServers: RealmList<BalanceServerRealm> = realmListOf()
    var proxyServers: RealmList<ProxyServerRealm> = realmListOf()
    var isSecure: Boolean = false

    /**
     * Nullable, so the reflective setters for androidBuild and androidURL accept null here.
     */
    var androidBuild: String? = ""
    var androidURL: String? = ""
    var chartScript: String? = ""
    var helpURL: String? = ""
    var privacyURL: String? = ""
    var pricesChartURL: String = ""
    /**
     * Names are split on ',', ';' or '|' and trimmed, so "ann; Bob" makes "bob" quotes-only.
     */
    var quotesOnlyUsers: String = ""
    var quotesScriptIds: String? = ""
    var supportURL: String = ""
    var supportURLAndroid: String = ""
    var onlineDepositURL: String = ""
    var onlineWithdrawURL: String = ""
    var externalChangePW: String? = ""
    var eulaURL: String? = ""
    var afterLoginMessage: String = ""

    var enableEditEmailTelePass: Boolean = false
    var enableEditProfile: Boolean = false
    var externalDeposit: Boolean = false
    var forceHideFromUniversal: Boolean = false
    var forceShow: Boolean = false
    var hasDedicatedMobile: Boolean = false
    var hideChartTrading: Boolean = false
    var hideChart: Boolean = false
    var hideSLTP: Boolean = false
    var hideMarketTradingCloseTab: Boolean = false
    var hideBuyStopSellStop: Boolean = false
    var showCloseItems: Boolean = false
    var showHedgeItems: Boolean = false
    var showDuplicateItems: Boolean = false
    var commissionAsPremium: Boolean = false
    var hideCopyrights: Boolean = false
    var hideOneClick: Boolean = false
    var hideSLTPOnMarket: Boolean = false
    var hideValueToggles: Boolean = false
    var isExternalChangePW: Boolean = false
    var isExternalDemoURL: Boolean = false
    var isExternalDepositURL: Boolean = false
    var isExternalForgetPW: Boolean = false
    var isExternalRealURL: Boolean = false
    var isExternalSupportURL: Boolean = false
    var isExternalWithdrawURL: Boolean = false
    var isSimpleQuotes: Boolean = false
    var simpleSignup: Boolean = false

    /** The REST and price-feed addresses in use, for crash reports. */
    val serverUrlWithProxy: String
        get() = (balanceServers.firstOrNull { it.selected }?.URL ?: serverUrl) +
            " / " + (proxyServers.firstOrNull { it.selected }?.URL ?: proxyServers.firstOrNull()?.URL ?: "")

    /** A username is quotes-only when it is one of the names in quotesOnlyUsers, case ignored. */
    fun isQuotesOnlyUser(username: String): Boolean =
        quotesOnlyUsers.split(',', ';', '|').any { it.trim().equals(username, true) }
}
