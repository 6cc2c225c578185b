package com.lanredor.arktrader.view

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.data.repository.SoukItemRepository
import com.lanredor.arktrader.data.repository.UserRepository
import com.lanredor.arktrader.interfaces.TermsClickListener
import com.lanredor.arktrader.view.fragment.TransferMoneyFragment
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import java.util.Observer

class MainActivity : BaseActivity(), View.OnClickListener, Observer, TermsClickListener {

    private var currentFragment: Fragment? = null
    private var mTransferMoneyFragment: TransferMoneyFragment = TransferMoneyFragment.newInstance()
    private var selectedPosition: Long = 1L

    fun handleLoginClick(userName: String, password: String, isSwitchAccount: Boolean) {
        ATraderApp.prefs.push("username", userName)
        ATraderApp.prefs.push("password", password)
        showProgressHUD()
        performLogin(isSwitchAccount)
    }

     fun onDrawerItemSelect(drawerItem: IDrawerItem<*>) {
        when (drawerItem.identifier) {
            Constants.NAV_ID_QUOTES -> {
                binding.bottomNav.selectedItemId = R.id.item_quotes
                binding.bottomNavQuotes.selectedItemId = R.id.item_quotes_new
                setSelectionPosition(Constants.NAV_ID_QUOTES)
                mQuotesFragment.refreshQuotesTabs()
            }
            Constants.NAV_ID_CHART -> {
                addOrReplaceFragment(mChartViewFragment, currentFragment, true, selectedPosition==Constants.NAV_ID_CHART,R.id.container)
                binding.bottomNav.selectedItemId = R.id.item_summary
                binding.bottomNavQuotes.selectedItemId = R.id.item_chart
                setSelectionPosition(Constants.NAV_ID_CHART)
                currentFragment = mChartViewFragment
            }
            Constants.NAV_ID_DEALS -> {
                binding.bottomNav.selectedItemId = R.id.item_deals
                setSelectionPosition(Constants.NAV_ID_DEALS)
            }
            Constants.NAV_ID_NETDEALS -> {
                binding.bottomNav.selectedItemId = R.id.item_net_deals
                setSelectionPosition(Constants.NAV_ID_NETDEALS)
            }
            Constants.NAV_ID_HISTORY -> {
                binding.bottomNav.selectedItemId = R.id.item_history
                setSelectionPosition(Constants.NAV_ID_HISTORY)
                mHistoryFragment.mAdapter.notifyDataSetChanged()
            }

            Constants.NAV_ID_SOUK -> {
                addOrReplaceFragment(mESoukFragment, currentFragment, true, selectedPosition==Constants.NAV_ID_CHART,R.id.container)
                binding.bottomNav.selectedItemId = R.id.item_summary
                setSelectionPosition(Constants.NAV_ID_SOUK)
                currentFragment = mESoukFragment
            }
            Constants.NAV_ID_ALERT -> {
                addOrReplaceFragment(mAlertFragment, currentFragment, true, selectedPosition==Constants.NAV_ID_CHART ,R.id.container)
                currentFragment = mAlertFragment
                binding.bottomNav.selectedItemId = R.id.item_summary
                setSelectionPosition(Constants.NAV_ID_ALERT)
            }
            Constants.NAV_ID_ACCOUNTS -> {
                addOrReplaceFragment(mAccountFragment, currentFragment, true, selectedPosition==Constants.NAV_ID_CHART,R.id.container)
                currentFragment = mAccountFragment
                binding.bottomNav.selectedItemId = R.id.item_summary
                setSelectionPosition(Constants.NAV_ID_ACCOUNTS)

            }
            Constants.NAV_ID_CAL -> {
                addOrReplaceFragment(mEconomicCalFragment, currentFragment, true, selectedPosition==Constants.NAV_ID_CHART,R.id.container)
                currentFragment = mEconomicCalFragment
                binding.bottomNav.selectedItemId = R.id.item_summary
                binding.bottomNavQuotes.selectedItemId = R.id.item_eco_calender
                setSelectionPosition(Constants.NAV_ID_CAL)
            }
            Constants.NAV_ID_NEWS -> {
                addOrReplaceFragment(mNewsFragment, currentFragment, true, selectedPosition==Constants.NAV_ID_CHART,R.id.container)
                currentFragment = mNewsFragment
                binding.bottomNav.selectedItemId = R.id.item_summary
                setSelectionPosition(Constants.NAV_ID_NEWS)

            }
            Constants.NAV_ID_MAILS -> {
                addOrReplaceFragment(mMailsFragment, currentFragment, true, selectedPosition==Constants.NAV_ID_CHART,R.id.container)
                currentFragment = mMailsFragment
                binding.bottomNav.selectedItemId = R.id.item_summary
                setSelectionPosition(Constants.NAV_ID_MAILS)
            }
            Constants.NAV_ID_TRANSFER -> {
                addOrReplaceFragment(mTransferMoneyFragment, currentFragment, true, selectedPosition== Constants.NAV_ID_CHART,R.id.container)
                currentFragment = mTransferMoneyFragment
                binding.bottomNav.selectedItemId = R.id.item_summary
                setSelectionPosition(Constants.NAV_ID_TRANSFER)
            }
            Constants.NAV_ID_CASH -> {
                openWithdrawRequest()
            }

            Constants.NAV_ID_LOAN -> {
                addOrReplaceFragment(mCreditLoanFragment, currentFragment, true, selectedPosition==Constants.NAV_ID_CHART,R.id.container)
                currentFragment = mCreditLoanFragment
                binding.bottomNav.selectedItemId = R.id.item_summary
                setSelectionPosition(Constants.NAV_ID_LOAN)
            }
            Constants.NAV_ID_SETTING -> {
                addOrReplaceFragment(mSettingsFragment, currentFragment, true, selectedPosition==Constants.NAV_ID_CHART,R.id.container)
                currentFragment = mSettingsFragment
                binding.bottomNav.selectedItemId = R.id.item_summary
                setSelectionPosition(Constants.NAV_ID_SETTING)
            }
            Constants.NAV_ID_ABOUT -> {
                addOrReplaceFragment(mAboutFragment, currentFragment, true, selectedPosition==Constants.NAV_ID_CHART,R.id.container)
                currentFragment = mAboutFragment
                binding.bottomNav.selectedItemId = R.id.item_summary
                setSelectionPosition(Constants.NAV_ID_ABOUT)
            }
            Constants.NAV_ID_DEPOSIT -> {
                openDeposit()
            }
            Constants.NAV_ID_DEPOSIT_REQUEST -> {
                openDepositRequest()
            }
            Constants.NAV_ID_WITHDRAW -> {
                openWithdraw()
            }

            Constants.NAV_ID_SUPPORT-> {
                openSupport()
            }
            Constants.NAV_ID_SHARE-> {
                binding.slider.drawerLayout?.close()
                val sharingIntent = Intent(Intent.ACTION_SEND)
                val appPackageName: String = binding.toolbar.context.packageName
                val sAux = AppManager.getInstance().currentServerName
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, sAux)
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        """Hi,
Please download the $sAux app on your device using below link.

https://play.google.com/store/apps/details?id=$appPackageName"""
                )
                startActivity(Intent.createChooser(sharingIntent, "Share App link!"))

            }
            Constants.NAV_ID_LOGOUT -> {
                logOut()

            }
            Constants.NAV_ID_PROFIT_CALCULATOR -> {
                addOrReplaceFragment(mCalculateProfitFragment, currentFragment, true, selectedPosition==Constants.NAV_ID_CHART,R.id.container)
                currentFragment = mCalculateProfitFragment
                binding.bottomNav.selectedItemId = R.id.item_summary
                setSelectionPosition(Constants.NAV_ID_PROFIT_CALCULATOR)
            }
            Constants.NAV_ID_MARGIN_CALCULATOR -> {
                addOrReplaceFragment(mCalculateMarginFragment, currentFragment, true, selectedPosition==Constants.NAV_ID_CHART,R.id.container)
                currentFragment = mCalculateMarginFragment
                binding.bottomNav.selectedItemId = R.id.item_summary
                setSelectionPosition(Constants.NAV_ID_MARGIN_CALCULATOR)
            }
            else -> {
                supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.container, mQuotesFragment)
                        .commit()
            }
        }
        if(selectedPosition!=Constants.NAV_ID_SOUK)
            SoukItemRepository.setBaseScriptId(0)
        setMenuItemsVisible()
    }

    fun openSupport() {
        var supportUrl = ServersRepository.currentServer.supportURLAndroid
        if(supportUrl.isEmpty()) {
            supportUrl = ServersRepository.currentServer.supportURL
        }

        // open support url externally if the server is configured for it
        if(ServersRepository.currentServer.isExternalSupportURL) {
            var username = UserRepository.getAccounts().firstOrNull()?.userName
            var accountID = UserRepository.getAccounts().firstOrNull()?.accountId
            if (supportUrl.endsWith("/")) {
                supportUrl = supportUrl.dropLast(1) //remove trailing slash if provided by the user
            }
            supportUrl += "?username=" + username + "&id=" + accountID
            if (!supportUrl.startsWith("http://") && !supportUrl.startsWith("https://")) {
                supportUrl = "https://$supportUrl"
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(supportUrl))
            try {
                startActivity(intent)
            } catch (e: Exception){
                Toast.makeText(ATraderApp.appContext, getString(R.string.error), Toast.LENGTH_SHORT).show()
            }
        }
        else {
            mInAppWebviewFragment.title = getString(R.string.support)
            mInAppWebviewFragment.url = supportUrl
            var username = UserRepository.getAccounts().firstOrNull()?.userName
            var accountID = UserRepository.getAccounts().firstOrNull()?.accountId
            if (mInAppWebviewFragment.url.endsWith("/")) {
                mInAppWebviewFragment.url =
                    mInAppWebviewFragment.url.dropLast(1) //remove trailing slash if provided by the user
            }
            mInAppWebviewFragment.url += "?username=" + username + "&id=" + accountID
            if (!mInAppWebviewFragment.url.startsWith("http://") && !mInAppWebviewFragment.url.startsWith(
                    "https://"
                )
            ) {
                mInAppWebviewFragment.url = "https://${mInAppWebviewFragment.url}"
            }
            addOrReplaceFragment(
                mInAppWebviewFragment,
                currentFragment,
                true,
                selectedPosition == Constants.NAV_ID_SUPPORT,
                R.id.container
            )
            currentFragment = mInAppWebviewFragment
        }
    }

    fun openDeposit() {
        if(ServersRepository.currentServer.isExternalDepositURL) {
            var externalURL = ServersRepository.currentServer.onlineDepositURL
            var username = UserRepository.getAccounts().firstOrNull()?.userName
            var accountID = UserRepository.getAccounts().firstOrNull()?.accountId
            if (externalURL.endsWith("/")) {
                externalURL = externalURL.dropLast(1) //remove trailing slash if provided by the user
            }
            externalURL += "?username=" + username + "&id=" + accountID
            if (!externalURL.startsWith("http://") && !externalURL.startsWith("https://")) {
                externalURL = "https://$externalURL"
            }

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(externalURL))
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                Toast.makeText(
                    this,
                    "No application can handle this request.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        else {
//            This will open online deposit form in the fragment
            addOrReplaceFragment(
                mDepositFragment,
                currentFragment,
                true,
                selectedPosition == Constants.NAV_ID_CHART,
                R.id.container
            )
            currentFragment = mDepositFragment
            binding.bottomNav.selectedItemId = R.id.item_summary
            setSelectionPosition(Constants.NAV_ID_DEPOSIT_REQUEST, true)
        }
    }

}
