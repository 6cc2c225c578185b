package com.lanredor.arktrader.data.repository

import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.google.gson.reflect.TypeToken
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.model.realm.BalanceServerRealm
import com.lanredor.arktrader.data.model.realm.ProxyServerRealm
import com.lanredor.arktrader.data.model.realm.ServerRealm
import io.realm.kotlin.Realm
import io.realm.kotlin.ext.query
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.RealmList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * The server list (fetched from the server-list URL setting and kept in Realm) and the selected
 * server.
 */
class ServersRepository {

    companion object {
        @JvmField
        var currentServer: ServerRealm = ServerRealm()

        @JvmField
        val instance = ServersRepository()

        private val gson = GsonBuilder()
            .registerTypeAdapter(RealmList::class.java, InstanceCreator<RealmList<Any>> { realmListOf() })
            .create()
    }

    /** The stored record of that company, as a detached copy; an empty record if there is none. */
    fun getServerByName(name: String): ServerRealm {
        val realm = Realm.open(ATraderApp.realmConfig)
        try {
            val found = realm.query<ServerRealm>("companyName == $0", name).first().find()
            return if (found != null) realm.copyFromRealm(found) else ServerRealm()
        } finally {
            realm.close()
        }
    }

    fun getServerList(): List<ServerRealm> {
        val realm = Realm.open(ATraderApp.realmConfig)
        try {
            return realm.copyFromRealm(realm.query<ServerRealm>().find())
        } finally {
            realm.close()
        }
    }

    /**
     * Selects the server: requests go to its selected balance server (else its serverUrl), and
     * the choice is kept in prefs for the next start.
     */
    fun setCurrentServer(server: ServerRealm) {
        currentServer = server
        val url = server.balanceServers.firstOrNull { it.selected }?.URL ?: server.serverUrl
        AppManager.getInstance().setBaseUrl(url)
        AppManager.getInstance().setCurrentServerName(server.companyName)
        ATraderApp.prefs.push("SELECTED_SERVER_URL", url)
        ATraderApp.prefs.push("selectedServerName", server.companyName)
        ATraderApp.prefs.push("SELECTED_SERVER_HAS_DEDICATED_MOBILE", server.hasDedicatedMobile)
        ATraderApp.prefs.push("selectedServerAfterLoginMessage", server.afterLoginMessage)
        ATraderApp.prefs.push("selectedServerHideBuyStopSellStop", server.hideBuyStopSellStop)
    }

    /**
     * Fetches the server list and replaces the stored one. The current server is refreshed from
     * the new list, keeping its balance and proxy selection.
     */
    fun getServers(callBack: RequestCallBack?, notifyOnMain: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            val result = runCatching { fetchAndStore() }
            val deliver: suspend () -> Unit = {
                result.onSuccess { callBack?.onSuccess("${it.size} servers") }
                    .onFailure { callBack?.onFailure(it) }
            }
            if (notifyOnMain) withContext(Dispatchers.Main) { deliver() } else deliver()
        }
    }

    /** Blocking: fetches the list and stores it; returns the servers. */
    fun fetchAndStore(): List<ServerRealm> {
        val url = ATraderApp.appContext.getString(R.string.server_list_url)
        val response = OkHttpClient().newCall(Request.Builder().url(url).build()).execute()
        val body = response.use {
            if (!it.isSuccessful) throw IOException("Server list: HTTP ${it.code}")
            it.body!!.string()
        }
        val servers: List<ServerRealm> = gson.fromJson(body, object : TypeToken<List<ServerRealm>>() {}.type)
        Realm.open(ATraderApp.realmConfig).let { realm ->
            realm.writeBlocking {
                delete(query<BalanceServerRealm>().find())
                delete(query<ProxyServerRealm>().find())
                delete(query<ServerRealm>().find())
                servers.forEach { copyToRealm(it) }
            }
            realm.close()
        }
        AppManager.getInstance().serversFetched = true
        servers.firstOrNull { it.companyName == currentServer.companyName }?.let { fresh ->
            fresh.balanceServers.forEach { b -> b.selected = currentServer.balanceServers.any { it.selected && it.URL == b.URL } }
            fresh.proxyServers.forEach { p -> p.selected = currentServer.proxyServers.any { it.selected && it.URL == p.URL } }
            currentServer = fresh
        }
        return servers
    }
}
