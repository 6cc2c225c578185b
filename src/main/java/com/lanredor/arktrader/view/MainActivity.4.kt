/*
 * Hosts the trading app's main screen: it swaps content fragments into one container from two
 * bottom navigation bars and from withdraw and deposit entry points, and keeps the account summary
 * and mail badge in step with server notifications. onResume registers named NotificationService
 * observers and onPause removes them, so their callbacks only run while the screen is in front.
 * Each observer only forwards work to the UI thread. onStop unsubscribes JedisClient and stops the
 * heartbeat, but only when AppManager reports the app is going to the background.
 */
package com.lanredor.arktrader.view

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.JedisClient
import com.lanredor.arktrader.data.RedisReflection
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.repository.MailRepository
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.data.repository.SoukItemRepository
import com.lanredor.arktrader.data.repository.SymbolsRepository
import com.lanredor.arktrader.data.repository.UserRepository
import com.lanredor.arktrader.interfaces.TermsClickListener
import com.lanredor.arktrader.utils.InAppUpdate
import com.lanredor.arktrader.utils.NotificationService
import java.util.Observer
import java.util.Timer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

@SuppressLint("NonConstantResourceId")
class MainActivity : BaseActivity(), View.OnClickListener, Observer, TermsClickListener{

    /**
     * The fragment now in R.id.container; it is passed to addOrReplaceFragment as the one being
     * replaced, then reassigned to the new fragment.
     */
    private var currentFragment: Fragment? = null
    /**
     * Set true in onPause only when the whole app went to the background, and reset to false in
     * onResume.
     */
    private var isInBackground: Boolean = false
    /**
     * Limits the update check in onResume to the first resume of this activity instance.
     */
    private var isVersionChecked: Boolean = false
    private lateinit var inAppUpdate: InAppUpdate
    var disconTimer: Timer = Timer()
    /**
     * Starts at 1L, the same id the quotes tab passes to setSelectionPosition.
     */
    private var selectedPosition = 1L

    /**
     * Notification callbacks may arrive off the main thread, so each observer posts its work with
     * runOnUiThread. The outer catch covers only the posting; the inner catches, where present,
     * cover the later UI work.
     */
    private val getFSObserver: Observer =
        Observer { _, _ ->
            try {  runOnUiThread { initNews() }} catch(ex: Exception){Log.e("e", "$ex")}
        }

    private val getAccountsObserver: Observer =
        Observer { _, _ ->
            try {
                runOnUiThread {
                    showHideSummaryBottom()
                }
            } catch (ex: Exception) {Log.e("e", "$ex") }
        }

    private val getSymbolsObserver: Observer =
        Observer { _, _ ->
            try {
                runOnUiThread {
                    try {
                        mQuotesFragment.updateChart()

                        // The floating P/L and summary refresh are skipped while the loading
                        // dialog is up or the selected account's balance is negative. An exception
                        // from the accounts lookup is logged and skips only this refresh.
                        if (!mLoadingDialog.isShowing && UserRepository.accounts[index].balance >= 0) {
                            SymbolsRepository.updateFloatingPL()
                            fillAccountSummary()
                            showHideSummaryBottom()
                        }
                    } catch (ex: Exception) {
                        Log.e("e", "$ex")
                    }
                }
            } catch (ex: Exception) { Log.e("e", "$ex")}
        }

    private val getPositionsObserver: Observer = Observer { _, _ ->
        try {
            runOnUiThread {
                try {
                    fillAccountSummary()
                    showHideSummaryBottom()
                } catch (ex: Exception) {  Log.e("e", "$ex")}
            }
        } catch (ex: Exception) { Log.e("e", "$ex")}
    }

    private val updateMailObserver: Observer = Observer { _, _ ->
        try {
            // For non-trade accounts, nothing is posted to the UI thread.
            if(ATraderApp.isTradeAccount)
            runOnUiThread {
                drawerManager.updateMailBadge(MailRepository.unReadMails)
                // The mail popup opens whenever there is unread mail, unless the "showMailPopup"
                // preference is set to false; it defaults to true.
                if (MailRepository.unReadMails > 0 && ATraderApp.prefs.pull("showMailPopup", true))
                    showMailOpen()
            }
        } catch (ex: Exception) {Log.e("e", "$ex")}
    }

    fun openWithdrawRequest() {
        setSelectionPosition(Constants.NAV_ID_CASH, true)
        // showSearch is computed from selectedPosition before this screen's setSelectionPosition
        // call, so it reflects the screen being left.
        addOrReplaceFragment(mCashRequestFragment, currentFragment, true, showSearch = selectedPosition == Constants.NAV_ID_CHART, R.id.container)
        currentFragment = mCashRequestFragment
        // Parks the main bar on the summary item, whose listener branch adds no fragment.
        binding.bottomNav.selectedItemId = R.id.item_summary
    }
    fun openDepositRequest() {
        setSelectionPosition(Constants.NAV_ID_DEPOSIT_REQUEST, true)
        setMenuItemsVisible()
        addOrReplaceFragment(mDepositRequestFragment, currentFragment, true, selectedPosition == Constants.NAV_ID_CHART, R.id.container)
        currentFragment = mDepositRequestFragment
        binding.bottomNav.selectedItemId = R.id.item_summary
    }
    fun openWithdraw() {
        // With an external withdraw URL, a browser intent opens instead of an in-app fragment.
        if (ServersRepository.currentServer.isExternalWithdrawURL)
        {
            val examplePath = ServersRepository.currentServer.onlineWithdrawURL
            // One trailing slash is dropped so the query starts right after the path. A base
            // ending in "/w/" becomes ".../w?username=u&id=u".
            val builder = StringBuilder(examplePath.dropLast(if (examplePath.endsWith("/")) 1 else 0))
            // Both username and id take the first account's userName, and an empty string when
            // there are no accounts.
            builder.append("?username=").append(UserRepository.accounts.firstOrNull()?.userName ?: "")
            builder.append("&id=").append(UserRepository.accounts.firstOrNull()?.userName ?: "")
            var url = builder.toString()
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://$url"
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(i)
        }
        else {
            addOrReplaceFragment(mWithdrawFragment, currentFragment, true, selectedPosition == Constants.NAV_ID_CHART, R.id.container)
            currentFragment = mWithdrawFragment
            binding.bottomNav.selectedItemId = R.id.item_summary
            setSelectionPosition(Constants.NAV_ID_CASH, true)
        }
    }

    private fun setBottomNav(selectedPositionIfAny: Int? = 0) {
        // A case-insensitive contains check of the stored username against quotesOnlyUsers. On a
        // match, the reduced quotes bar is shown and the full bar and summary icon are hidden.
        if (ServersRepository.currentServer.quotesOnlyUsers.contains(
                ATraderApp.prefs.pull(
                    "username",
                    ""
                ), true
            )
        ) {
            binding.bottomNav.visibility = View.GONE
            binding.bottomNavQuotes.visibility = View.VISIBLE
            binding.ivSummaryIcon.visibility = View.GONE

        }
        else {
            binding.bottomNav.visibility = View.VISIBLE
            binding.bottomNavQuotes.visibility = View.GONE
            binding.ivSummaryIcon.visibility = View.VISIBLE
        }
        // Both listeners first reset SoukItemRepository.baseScriptId unless the current screen is
        // the souk. They then unlock the drawer and hide the cart before switching fragments.
        binding.bottomNav.setOnNavigationItemSelectedListener { item ->
            if (selectedPosition != Constants.NAV_ID_SOUK)
                SoukItemRepository.baseScriptId = 0
            drawerLockClosed(false)
            AppManager.instance.setCartView(false)
            when (item.itemId) {
                // Selecting summary changes no fragment. Other code sets this item to move the bar
                // off the real tabs without changing the content.
                R.id.item_summary -> {}
                R.id.item_quotes -> {
                    addOrReplaceFragment(mQuotesFragment, currentFragment, true, selectedPosition == Constants.NAV_ID_CHART, R.id.container)
                    currentFragment = mQuotesFragment
                    setSelectionPosition(1L)

                    mQuotesFragment.refreshQuotesTabs()
                }
                R.id.item_history -> {
                    addOrReplaceFragment(mHistoryFragment, currentFragment, true, selectedPosition == Constants.NAV_ID_CHART, R.id.container)
                    currentFragment = mHistoryFragment
                    setSelectionPosition(Constants.NAV_ID_HISTORY)
                }
                R.id.item_net_deals -> {
                    addOrReplaceFragment(mNetDealsFragment, currentFragment, true, selectedPosition == Constants.NAV_ID_CHART, R.id.container)
                    currentFragment = mNetDealsFragment
                    setSelectionPosition(4L)
                }
                R.id.item_deals -> {
                    addOrReplaceFragment(mTradeFragment, currentFragment, true, selectedPosition == Constants.NAV_ID_CHART, R.id.container)
                    currentFragment = mTradeFragment
                    setSelectionPosition(3L)
                }
                else -> binding.slider.setSelection(Constants.NAV_ID_CHART, false)
            }
            setMenuItemsVisible()

            // Returning true lets the bar show the tapped item as selected.
            true
        }
        binding.bottomNavQuotes.setOnNavigationItemSelectedListener { item ->
            if (selectedPosition != Constants.NAV_ID_SOUK)
                SoukItemRepository.baseScriptId = 0
            drawerLockClosed(false)
            AppManager.instance.setCartView(false)

            when (item.itemId) {

                R.id.item_quotes_new -> {
                    addOrReplaceFragment(mQuotesFragment, currentFragment, true, selectedPosition == Constants.NAV_ID_CHART, R.id.container)
                    currentFragment = mQuotesFragment
                    setSelectionPosition(1L)
                    mQuotesFragment.refreshQuotesTabs()
                }
                R.id.item_chart -> {
                    addOrReplaceFragment(mChartViewFragment, currentFragment, true, selectedPosition == Constants.NAV_ID_CHART, R.id.container)
                    // Setting selectedItemId runs the main bar's listener on the summary branch.
                    // That repeats the reset steps and setMenuItemsVisible but adds no fragment.
                    binding.bottomNav.selectedItemId = R.id.item_summary
                    setSelectionPosition(Constants.NAV_ID_CHART)
                    currentFragment = mChartViewFragment
                }

                R.id.item_eco_calender -> {
                    addOrReplaceFragment(mEconomicCalFragment, currentFragment, true,showSearch = selectedPosition == Constants.NAV_ID_CHART, R.id.container)
                    currentFragment = mEconomicCalFragment
                    binding.bottomNav.selectedItemId = R.id.item_summary
                    setSelectionPosition(Constants.NAV_ID_CAL)
                }
                else -> binding.slider.setSelection(Constants.NAV_ID_CHART, false)
            }
            setMenuItemsVisible()
            true
        }
    }

    override fun onResume() {
        super.onResume()

        // Must follow super.onResume; inAppUpdate is lateinit and is read here without a check.
        inAppUpdate.onResume()
        // Marks the Redis link as subscribed and registers this activity for JedisClient updates;
        // update() receives them.
        RedisReflection.subscribed = true
        JedisClient.addObserver(this@MainActivity)
        isInBackground = false
        // Publishes this instance app-wide so other components can reach the live screen.
        ATraderApp.mainActivity = this
       ATraderApp.firstScreenLaunched = true
        if (!isVersionChecked) {
            AppManager.instance.checkIfUpdateAvilable()
            isVersionChecked = true
        }

        checkLogin()
        // Each topic string here has a matching removeObserver in onPause with the same observer
        // instance, so registrations do not pile up across resumes.
        NotificationService.getInstance().addObserver("com.lanredor.arktrader.GetFS", getFSObserver)
        NotificationService.getInstance().addObserver("com.lanredor.arktrader.GetAccountNotifications", getAccountsObserver)
        NotificationService.getInstance().addObserver("com.lanredor.arktrader.GetAllMails", updateMailObserver)
        NotificationService.getInstance().addObserver("com.lanredor.arktrader.GetAllSymbols", getSymbolsObserver)
        NotificationService.getInstance().addObserver("com.lanredor.arktrader.GetOpenPositions", getPositionsObserver)
        hideKeyboard()
        // Refreshes the summary and mail badge at once, because notifications sent while paused
        // had no observer.
        fillAccountSummary()
        showHideSummaryBottom()
        drawerManager.updateMailBadge(MailRepository.unReadMails)
        // A cancelled java.util.Timer accepts no new tasks, so scheduling on disconTimer again
        // needs a new Timer assigned first.
        disconTimer.cancel()
        initNews()
        showTermsDialog()
        showForceChangePwAlert()


        binding.slider.drawerLayout?.close()
    }

    override fun onPause() {
        super.onPause()
        // isApplicationSentToBackground separates a real backgrounding from a pause caused by
        // another activity of this app.
        if (isApplicationSentToBackground(this)) {
            isInBackground = true
        }

        NotificationService.getInstance().removeObserver("com.lanredor.arktrader.GetFS", getFSObserver)
        NotificationService.getInstance().removeObserver("com.lanredor.arktrader.GetAccountNotifications", getAccountsObserver)
        NotificationService.getInstance().removeObserver("com.lanredor.arktrader.GetAllSymbols", getSymbolsObserver)
        NotificationService.getInstance().removeObserver("com.lanredor.arktrader.GetAllMails", updateMailObserver)
        NotificationService.getInstance().removeObserver("com.lanredor.arktrader.GetOpenPositions", getPositionsObserver)

    }
    override fun onDestroy() {
        super.onDestroy()
        GlobalScope.async { }
        // Avoids UninitializedPropertyAccessException when inAppUpdate was never assigned.
        if (this::inAppUpdate.isInitialized)
            inAppUpdate.onDestroy()
    }
    override fun onStop() {
        super.onStop()
        GlobalScope.async { }
        // The Redis subscription and heartbeat stop only when AppManager's goToBackground flag is
        // set; otherwise they keep running while stopped.
        if (AppManager.instance.goToBackground) {
            JedisClient.unSubscribe()
            UserRepository.stopHeartBeat()
        }
    }

}
