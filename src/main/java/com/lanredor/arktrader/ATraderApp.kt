/*
 * Application class that sets up process-wide state at startup and runs an inactivity logout
 * timer. onCreate registers an activity tracker, sets appContext, applies the saved language and
 * night mode from prefs, builds realmConfig, restores the saved server choice through
 * getServerList, and schedules a periodic server-list worker. The companion object shares prefs,
 * appContext and realmConfig with the rest of the app, so code that reads the lateinit fields must
 * run after onCreate. startUserSession arms a one-shot timer that calls the registered
 * LogoutListener after timeoutMillis, and onUserInteracted restarts it.
 */
package com.lanredor.arktrader

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.util.Log
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.pm.PackageInfoCompat
import androidx.core.os.LocaleListCompat
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.api.RetrofitClient
import com.lanredor.arktrader.data.model.realm.BalanceServerRealm
import com.lanredor.arktrader.data.model.realm.ProxyServerRealm
import com.lanredor.arktrader.data.model.realm.ServerRealm
import com.lanredor.arktrader.data.model.realm.SymbolRealm
import com.lanredor.arktrader.data.model.realm.UnPwRealm
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.data.workmanager.ServersListWorker
import com.lanredor.arktrader.interfaces.LogoutListener
import com.lanredor.arktrader.utils.UtilsGeneral
import com.lanredor.arktrader.view.MainActivity
import com.lanredor.arktrader.view.TraderActivityLifecycleCallbacks
import com.cioccarellia.ksprefs.KsPrefs
import com.mikepenz.iconics.Iconics
import com.mikepenz.materialdrawer.util.DrawerImageLoader
import io.realm.kotlin.RealmConfiguration
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ATraderApp : MultiDexApplication() {

    /**
     * Inactivity delay used by startUserSession: 1000 * 60 * 60 = 3,600,000 ms, which is one hour.
     */
    var timeoutMillis: Long =  1000 * 60 * 60

    // Set at construction so the prefs delegate can reach the application context
    init {
        setInstance(this)
    }

    /**
     * Holds the activity that currentActivity() returns.
     */
    val mActivityLifecycleCallbacks = TraderActivityLifecycleCallbacks()


    companion object{

        // Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
        lateinit var realmConfig: RealmConfiguration

        private var instance: ATraderApp? =  null

        var performLogin = false

        // Built on first access by dereferencing instance with !!, which works because the init
        // block sets instance during construction, before onCreate reads prefs.
        val prefs by lazy {
            KsPrefs(instance!!.applicationContext)
        }

        var firstScreenLaunched = false

        // Set in onCreate; getVersionName, getVersionCode, isDarkModeOn and getServerList all need
        // it.
        lateinit var appContext: Context
        lateinit var mainActivity: MainActivity

        var updateHoldingMargin = false

        const val REQUEST_INSTALL_PERMISSION = 101

        var isDedicatedApp = false

        /** Whether the logged-in account trades (user type 1). */
        val isTradeAccount: Boolean
            get() = AppManager.instance.userTypeId == 1

        /** Whether the server still holds the session; a network failure throws. */
        suspend fun sendHeartBeat(): Boolean = withContext(Dispatchers.IO) {
            // execute() blocks, so the call is moved to the IO dispatcher; any HTTP response
            // outside 2xx gives false.
            RetrofitClient.apiInterface.heartbeat().execute().isSuccessful
        }


        fun getInstance(): ATraderApp? {
            return instance
        }

        fun setInstance(instance: ATraderApp?) {
            ATraderApp.instance = instance
        }

        fun currentActivity(): Activity?{
            return getInstance()?.mActivityLifecycleCallbacks?.currentActivity
        }

        fun getVersionName(): String {
            val pInfo: PackageInfo =
                appContext.packageManager.getPackageInfo(appContext.packageName, 0)
            // versionName can be null, in which case an empty string is returned.
            return pInfo.versionName ?: ""
        }

        fun getVersionCode(): String {
            val pInfo: PackageInfo =
                appContext.packageManager.getPackageInfo(appContext.packageName, 0)
            // The long version code is returned as a decimal string.
            return PackageInfoCompat.getLongVersionCode(pInfo).toString()
        }

        // Returns an empty string when the package is not installed; a null pkgName throws from
        // !!, which is not caught.
        fun getAppName(ctx: Context, pkgName: String?): String {

            var appName: String = ""

            try {
                ctx.packageManager.run {
                    val applicationInfo: ApplicationInfo = getApplicationInfo(pkgName!!, 0)
                    appName = getApplicationLabel(applicationInfo).toString()
                }
            } catch (e: PackageManager.NameNotFoundException) {
                UtilsGeneral.firebaseRecordException(e)
            }

            return appName
        }

        fun isDarkModeOn(): Boolean {
            return (appContext.resources.configuration.uiMode and
                    UI_MODE_NIGHT_MASK) == UI_MODE_NIGHT_YES
        }

        // Checks the lateinit field without the exception a direct read would throw.
        fun isMainInitialized() = ::mainActivity.isInitialized

        fun getServerList() {

            // A non-empty COMPANY_NAME resource marks a dedicated build; nothing here sets the
            // flag back to false.
            if (appContext.getString(R.string.COMPANY_NAME).isNotEmpty())
                isDedicatedApp = true

            AppManager.instance.setBaseUrl(
                prefs.pull("SELECTED_SERVER_URL", "")
            )

            AppManager.instance.setCurrentServerName(
                prefs.pull("selectedServerName","")
            )

            // Both the URL and the name default to an empty string when nothing has been saved
            // yet.
            ServersRepository.currentServer = ServersRepository.instance.getServerByName(AppManager.instance.getCurrentServerName())

            val selectedBalanceUrl : String? = prefs.pull("SELECTED_BALANCE_SERVER_URL", "")

            // A blank saved URL leaves the flags as loaded; otherwise only matching entries stay
            // selected, e.g. saved URL B over entries A, B gives A false and B true.
            if (!selectedBalanceUrl.isNullOrBlank()) {
                ServersRepository.currentServer.balanceServers?.forEach {
                    it.selected = it.URL == selectedBalanceUrl
                }
            }

            val selectedProxyUrl: String? = prefs.pull("SELECTED_PROXY_SERVER_URL", "")

            if (!selectedProxyUrl.isNullOrBlank()) {
                ServersRepository.currentServer.proxyServers?.forEach {
                    it.selected = it.URL == selectedProxyUrl
                }
            }

            // Success is only logged; on failure the user sees a network toast.
            ServersRepository.instance.getServers(object : RequestCallBack {
                override fun onSuccess(data: String) {
                    Log.d("getServers", "onSuccess: $data")
                }

                override fun onFailure(throwable: Throwable) {
                    Toast.makeText(appContext,
                        appContext.getString(R.string.check_network), Toast.LENGTH_SHORT).show()
                }

            }, true)
        }
    }


    override fun onCreate() {
        super.onCreate()
        // Registered first so the first activity is already tracked.
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks)
        appContext = this
        Iconics.init(applicationContext)

        // Falls back to English when no language has been saved.
        val appLocale: LocaleListCompat = LocaleListCompat.forLanguageTags(
            prefs.pull("selectedLanguage", "en")
        )
        AppCompatDelegate.setApplicationLocales(appLocale)

        // With deleteRealmIfMigrationNeeded, a schema change that needs migration deletes the
        // stored servers, symbols and credentials instead of migrating them.
        realmConfig = RealmConfiguration.Builder(
            schema = setOf(
                ServerRealm::class,
                SymbolRealm::class,
                UnPwRealm::class,
                ProxyServerRealm::class,
                BalanceServerRealm::class
            ))
            .schemaVersion(20)
            .deleteRealmIfMigrationNeeded()
            .build()

        // The default of false forces MODE_NIGHT_NO, so the system dark setting is not followed
        // unless the pref is true.
        if (prefs.pull("is_night_mode",false)){
            AppCompatDelegate.setDefaultNightMode(
                AppCompatDelegate.MODE_NIGHT_YES)
        }else{
            AppCompatDelegate.setDefaultNightMode(
                AppCompatDelegate.MODE_NIGHT_NO)
        }

        DrawerImageLoader.init(DrawerImageLoaderImpl())

        try {
            // The instance is discarded; an exception is logged and recorded so startup still
            // finishes.
            WebView(applicationContext)
        }catch (e : Exception){
            Log.e("ATraderApp", "WebView init failed", e)
            UtilsGeneral.firebaseRecordException(e)
        }

        // Runs after appContext and the prefs-based settings above are ready.
        getServerList()
        setupWorker()
    }

    private fun setupWorker() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // Repeats every three days, and only while a network connection is available.
        val periodicWork = PeriodicWorkRequestBuilder<ServersListWorker>(
            repeatInterval = 3,
            repeatIntervalTimeUnit = TimeUnit.DAYS
        )
            .setConstraints(constraints)
            .build()

        // The class name makes this work unique, and KEEP leaves an already scheduled request
        // untouched, so each app start does not reset the three-day interval.
        WorkManager.getInstance(this)
            .enqueueUniquePeriodicWork(ServersListWorker::class.java.name, ExistingPeriodicWorkPolicy.KEEP, periodicWork)
    }



    override fun attachBaseContext(base: Context) {
        MultiDex.install(this)
        super.attachBaseContext(base)
    }

    private var listener: LogoutListener? = null

    /**
     * Only one timer is kept; startUserSession cancels the previous one, so at most one logout is
     * pending.
     */
    private var timer: Timer? = null

    fun startUserSession() {
        timer?.cancel()
        timer = Timer()
        // The task runs on the Timer's own background thread, not the main thread; if no listener
        // is registered, it does nothing.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                listener?.onSessionLogout()
            }
        }, timeoutMillis)
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun registerSessionListener(listener: LogoutListener) {
        this.listener = listener
    }

    /**
     * Restarts the countdown, so logout fires only after timeoutMillis with no interaction.
     */
    fun onUserInteracted() {
        startUserSession()
    }

    /**
     * A cancelled Timer cannot be rescheduled, but startUserSession always creates a new one.
     */
    fun cancelTimer() {
        timer?.cancel()
    }
}
