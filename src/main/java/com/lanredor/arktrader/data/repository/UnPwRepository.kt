/*
 * Keeps saved login accounts in a Realm database and mirrors them into in-memory lists and a
 * LiveData for the UI. On first access, init opens a long-lived Realm, loads every UnPwRealm row
 * and fills the caches through loadAccountData, and setUsernamePwChangeListener keeps refilling
 * them as the table changes. Each write opens its own Realm and stores a whole row under the id
 * built from the lowercased name and server, copying across the fields it does not change.
 * Symbol-id methods find the current account from the "username" preference and the current server
 * name, falling back to preference values when either is missing.
 */
package com.lanredor.arktrader.data.repository

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.model.User
import com.lanredor.arktrader.data.model.realm.UnPwRealm
import io.realm.kotlin.Realm
import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.ext.query
import io.realm.kotlin.notifications.ResultsChange
import io.realm.kotlin.query.RealmQuery
import io.realm.kotlin.query.RealmResults
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object UnPwRepository {
    /**
     * Account names in unPwRealmList order; each reload assigns a new list instead of clearing
     * this one.
     */
    var accountNameList = ArrayList<String>()
    /**
     * Entries read "name @ server", the same format as loggedInUserName.
     */
    var accountNameServerList = ArrayList<String>()
    /**
     * Cleared and refilled in place, so its indexes follow unPwRealmList order, which
     * deleteAccountAt relies on.
     */
    var accountDetailsList = ArrayList<UnPwRealm>()
    var usernamePwLiveData: MutableLiveData<List<UnPwRealm>> = MutableLiveData(ArrayList())
    /**
     * Set in init, then replaced by setAccountToDb and updateChanges; every lookup method reads
     * this cached result, not the database.
     */
    lateinit var unPwRealmList: RealmResults<UnPwRealm>
    private lateinit var realm: Realm
    var loggedInUserName: String = ""
    /**
     * Rebuilds every cached view from unPwRealmList; postValue lets this run off the main thread.
     */
    private fun loadAccountData() {
        accountDetailsList.clear()
        accountDetailsList.addAll(unPwRealmList)
        accountNameList = unPwRealmList.map { it.name } as ArrayList<String>
        accountNameServerList =
            unPwRealmList.map { "${it.name} @ ${it.server}" } as ArrayList<String>
        usernamePwLiveData.postValue(unPwRealmList)
    }

    /**
     * Stores credentials for name and server under a lowercased id, so name "Bob" on server
     * "Live1" becomes "boblive1", and re-saving keeps that account's stored preferences.
     */
    suspend fun setAccountToDb(
        name: String,
        pw: String,
        server: String,
        proxyServer: String,
        balanceServerUrl: String,
        currentUser: User?,
        callBack: (suspend () -> Unit)? = null
    ) {
        val db = Realm.open(ATraderApp.realmConfig)
        db.write {
            var symbolsIds = ""
            var lastScreen = Constants.NAV_ID_QUOTES
            var lastScreenSave = true
            var savedAmountType = 1
            var savedSltpType = 1
            // Lowercasing makes "Bob"/"LIVE1" and "bob"/"live1" resolve to the same row.
            val list = query<UnPwRealm>("id == $0", name.lowercase() + server.lowercase()).find()
            // Keep the saved symbol ids, last-screen settings and amount and SL/TP types from the
            // existing row so that saving the credentials again does not reset them.
            if (list.isNotEmpty()) {
                symbolsIds = list.first().symbolIds
                lastScreen = list.first().lastScreenId
                lastScreenSave = list.first().isLastScreenSave
                savedAmountType = list.first().amountType
                savedSltpType = list.first().sltpType
            }
            // The old row is removed before the new one is copied in, so only the new object
            // carries this id.
            delete(list)
            copyToRealm(UnPwRealm().apply {
                id = name.lowercase() + server.lowercase()
                this.name = name
                password = pw
                this.server = server
                symbolIds = symbolsIds
                accountString = currentUser?.accountString() ?: ""
                userID = currentUser?.id ?: ""
                userTypeId = AppManager.instance.userTypeId
                proxyServerUrls = proxyServer
                this.balanceServerUrl = balanceServerUrl
                lastScreenId = lastScreen
                isLastScreenSave = lastScreenSave
                amountType = savedAmountType
                sltpType = savedSltpType
                // A saved last screen is also pushed to preferences; otherwise the app's
                // firstScreenLaunched flag is cleared.
                if (lastScreenSave) {
                    ATraderApp.prefs.push("LAST_SCREEN", lastScreen)
                } else {
                    ATraderApp.firstScreenLaunched = false
                }
            })
        }
        // The account just logged in is the one the drawer header marks as active.
        loggedInUserName = "$name @ $server"
        // Rebuild the cached lists now instead of waiting for the change listener, so the callback
        // sees the new account. The writing instance already holds the write.
        unPwRealmList = db.query<UnPwRealm>("TRUEPREDICATE").find()
        loadAccountData()
        callBack?.invoke()
    }

    /**
     * Saves the joined symbol ids both to preferences and to the current account's row.
     */
    suspend fun setSymbolsIdsToDb(idString: String) {
        val username = ATraderApp.prefs.pull("username", "")
        var server = ServersRepository.currentServer.companyName
        // An empty company name falls back to the stored "selectedServerName" preference.
        if (server.isEmpty()) {
            server = ATraderApp.prefs.pull("selectedServerName", "")
        }
        ATraderApp.prefs.push("SYMBOL_IDS", idString)
        val db = Realm.open(ATraderApp.realmConfig)
        db.writeBlocking {
            // If no row matches, find() returns null and only the preference copy holds the new
            // ids.
            query<UnPwRealm>("id == $0", (username + server).lowercase()).first().find()?.symbolIds = idString
        }
        db.close()
    }

    /**
     * Removes the first matching id from the "|"-joined list, so "a|b|c" minus "b" saves "a|c";
     * the save runs later on the IO dispatcher.
     */
    fun removeSymbolIdFromDb(symbolId: String) {
        val symbolIds = getSymbolIds().split("|").toMutableList()
        symbolIds.remove(symbolId)
        CoroutineScope(Dispatchers.IO).launch {
            setSymbolsIdsToDb(symbolIds.joinToString("|"))
        }
    }

    /**
     * Resolves the current account the same way setSymbolsIdsToDb does, but searches the cached
     * unPwRealmList.
     */
    fun getSymbolIds(): String {
        val username = ATraderApp.prefs.pull("username", "")
        var server = ServersRepository.currentServer.companyName
        if (server.isEmpty()) {
            server = ATraderApp.prefs.pull("selectedServerName", "")
        }
        Log.e("Realm message", "Read Realm")
        val account = unPwRealmList.firstOrNull { it.id == (username + server).lowercase() }
        account?.symbolIds?.let { Log.e("Realm message", it) }
        // With no matching account, or null symbolIds, the value last saved in preferences is
        // returned.
        return account?.symbolIds ?: ATraderApp.prefs.pull("SYMBOL_IDS", "")
    }

    suspend fun deletePwFromDb(name: String) {
        val db = Realm.open(ATraderApp.realmConfig)
        db.write {
            // Every UnPwRealm row with this name is deleted, on whichever server.
            delete(query<UnPwRealm>("name == $0", name).find())
        }
        db.close()
    }

    /**
     * Blocks the calling thread until the delete is committed.
     */
    fun deleteUserFromDb(id: String) {
        val db = Realm.open(ATraderApp.realmConfig)
        db.writeBlocking {
            delete(query<UnPwRealm>("id == $0", id).find())
        }
        db.close()
    }

    /**
     * index must be valid for accountDetailsList, whose order matches accountNameList and
     * accountNameServerList.
     */
    fun deleteAccountAt(index: Int) {
        deleteUserFromDb(accountDetailsList[index].id)
    }

    /**
     * findLast returns the last row with this name when the same name is saved on several servers.
     */
    fun getAccountDetails(userName: String): UnPwRealm? {
        return unPwRealmList.findLast {
            it.name == userName
        }
    }

    fun getAccountDetailsFromID(id: String): UnPwRealm? {
        return unPwRealmList.findLast {
            it.id == id
        }
    }

    /**
     * Queries the long-lived Realm opened in init.
     */
    fun getUserNamesDbChanges(): RealmQuery<UnPwRealm> {
        return realm.query(UnPwRealm::class)
    }

    /**
     * Collects on the main dispatcher for as long as the flow runs; each call starts one more
     * collector.
     */
    fun setUsernamePwChangeListener() {
        CoroutineScope(Dispatchers.Main).launch {
            getUserNamesDbChanges().asFlow().collect { changes ->
                updateChanges(changes)
            }
        }
    }

    /**
     * Each change event carries the full current result list, so the caches are rebuilt whole.
     */
    internal fun updateChanges(changes: ResultsChange<UnPwRealm>) {
        Log.e("Realm message", "Updated Realm")
        unPwRealmList = changes.list
        loadAccountData()
    }

    /**
     * Overwrites the row with the same id, refreshing only accountString and userID from newUser;
     * every other field is copied from oldUnPwRealm.
     */
    suspend fun updateAccountToDB(oldUnPwRealm: UnPwRealm, newUser: User) {
        val db = Realm.open(ATraderApp.realmConfig)
        db.write {
            copyToRealm(UnPwRealm().apply {
                id = oldUnPwRealm.id
                name = oldUnPwRealm.name
                password = oldUnPwRealm.password
                server = oldUnPwRealm.server
                symbolIds = oldUnPwRealm.symbolIds
                // A null accountString() is stored as an empty string.
                accountString = newUser.accountString() ?: ""
                userID = newUser.id ?: ""
                userTypeId = oldUnPwRealm.userTypeId
                proxyServerUrls = oldUnPwRealm.proxyServerUrls
                balanceServerUrl = oldUnPwRealm.balanceServerUrl
                lastScreenId = oldUnPwRealm.lastScreenId
                isLastScreenSave = oldUnPwRealm.isLastScreenSave
                amountType = oldUnPwRealm.amountType
                sltpType = oldUnPwRealm.sltpType
            }, UpdatePolicy.ALL)
        }
        db.close()
    }

    /**
     * Runs on the object's first access, before any member is used, so the caches start filled.
     */
    init {
        realm = Realm.open(ATraderApp.realmConfig)
        unPwRealmList = realm.query<UnPwRealm>("TRUEPREDICATE").find()
        loadAccountData()
    }

    /**
     * Rewrites the account row with only lastScreenId and isLastScreenSave changed, using
     * UpdatePolicy.ALL to replace the row that has the same id.
     */
    suspend fun saveLastScreen(
        oldUnPwRealm: UnPwRealm,
        lastScreen: Long,
        saveLastScreen: Boolean = true
    ) {
        val db = Realm.open(ATraderApp.realmConfig)
        db.write {
            copyToRealm(UnPwRealm().apply {
                id = oldUnPwRealm.id
                name = oldUnPwRealm.name
                password = oldUnPwRealm.password
                server = oldUnPwRealm.server
                symbolIds = oldUnPwRealm.symbolIds
                accountString = oldUnPwRealm.accountString
                userID = oldUnPwRealm.userID
                userTypeId = oldUnPwRealm.userTypeId
                proxyServerUrls = oldUnPwRealm.proxyServerUrls
                balanceServerUrl = oldUnPwRealm.balanceServerUrl
                lastScreenId = lastScreen
                isLastScreenSave = saveLastScreen
                amountType = oldUnPwRealm.amountType
                sltpType = oldUnPwRealm.sltpType
            }, UpdatePolicy.ALL)
        }
        db.close()
    }

    /**
     * Rewrites the account row with only amountType and sltpType changed, copying every other
     * field from oldUnPwRealm.
     */
    suspend fun saveAmountAndSltpType(oldUnPwRealm: UnPwRealm, amountType: Int, slTpType: Int) {
        val db = Realm.open(ATraderApp.realmConfig)
        db.write {
            copyToRealm(UnPwRealm().apply {
                id = oldUnPwRealm.id
                name = oldUnPwRealm.name
                password = oldUnPwRealm.password
                server = oldUnPwRealm.server
                symbolIds = oldUnPwRealm.symbolIds
                accountString = oldUnPwRealm.accountString
                userID = oldUnPwRealm.userID
                userTypeId = oldUnPwRealm.userTypeId
                proxyServerUrls = oldUnPwRealm.proxyServerUrls
                balanceServerUrl = oldUnPwRealm.balanceServerUrl
                lastScreenId = oldUnPwRealm.lastScreenId
                isLastScreenSave = oldUnPwRealm.isLastScreenSave
                this.amountType = amountType
                this.sltpType = slTpType
            }, UpdatePolicy.ALL)
        }
        db.close()
    }
}
