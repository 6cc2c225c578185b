/*
 * Builds and keeps up to date the navigation drawer of MainActivity: a compact account header for
 * switching or deleting saved logins, a fixed list of screens, and optional items that appear
 * according to user permissions, server URLs and the generic policy. setDrawer clears and rebuilds
 * everything, then for users who are not quotes-only calls updateMailBadge,
 * setAdditionalDrawerItems and hideChart. Optional items go in through addOrderedItem, which keeps
 * the list sorted by identifier. The side items are lateinit fields created by setDrawer (mail)
 * and setAdditionalDrawerItems (the rest), so those calls must come before any method that reads
 * them. Two NotificationService observers rerun the souk and money-menu checks when the policy
 * arrives or a login succeeds.
 */
package com.lanredor.arktrader.view

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.JedisClient
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.repository.BranchRepository
import com.lanredor.arktrader.data.repository.CashRequestRepository
import com.lanredor.arktrader.data.repository.CreditLoanRepository
import com.lanredor.arktrader.data.repository.DepositRequestRepository
import com.lanredor.arktrader.data.repository.FSRepository
import com.lanredor.arktrader.data.repository.GenericPolicyRepository
import com.lanredor.arktrader.data.repository.MailRepository
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.data.repository.TradesRepository
import com.lanredor.arktrader.data.repository.UnPwRepository
import com.lanredor.arktrader.data.repository.UserRepository
import com.lanredor.arktrader.utils.NotificationService
import com.mikepenz.materialdrawer.holder.BadgeStyle
import com.mikepenz.materialdrawer.holder.ColorHolder
import com.mikepenz.materialdrawer.holder.StringHolder
import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IProfile
import com.mikepenz.materialdrawer.model.interfaces.iconRes
import com.mikepenz.materialdrawer.model.interfaces.nameRes
import com.mikepenz.materialdrawer.model.interfaces.selectedIconRes
import com.mikepenz.materialdrawer.util.addItemAtPosition
import com.mikepenz.materialdrawer.util.addItems
import com.mikepenz.materialdrawer.util.getDrawerItem
import com.mikepenz.materialdrawer.util.getPosition
import com.mikepenz.materialdrawer.util.removeAllItems
import com.mikepenz.materialdrawer.util.removeItemByPosition
import com.mikepenz.materialdrawer.util.removeItems
import com.mikepenz.materialdrawer.util.updateItem
import com.mikepenz.materialdrawer.widget.AccountHeaderView
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import java.util.Observable
import java.util.Observer

/**
 * Wraps one slider view. The saved bundle is handed to both the account header and the slider so
 * they restore their state, and the activity receives item clicks, login requests, restarts and
 * error dialogs.
 */
class DrawerManager(
    val drawer: MaterialDrawerSliderView,
    val savedInstanceState: Bundle?,
    val ma: MainActivity
) {
    /**
     * Assigned only inside setDrawer, and only after the header's apply block has finished;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var headerView: AccountHeaderView

    /**
     * isSoukAdded lets addSoukMenuToDrawer skip a second insert and tells removeSoukMenu whether
     * there is anything to take out. setDrawer sets it back to false right after it empties the
     * drawer, so a rebuilt drawer can show the souk item again.
     */
    private var isSoukAdded = false
    private var isDepositAdded = false
    private var isWithdrawAdded = false
    private var isAccountAdded = false
    private var isLoanAdded = false
    private var isTransferAdded = false
    private var isSupportAdded = false

    /**
     * These are recreated on every setAdditionalDrawerItems call, and mailSideItem on every
     * setDrawer call; touching one before its creating method has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var accountSideItem: PrimaryDrawerItem
    lateinit var transferSideItem: PrimaryDrawerItem
    lateinit var loanSideItem: PrimaryDrawerItem
    lateinit var cashSideItem: PrimaryDrawerItem
    lateinit var depositRequestSideItem: PrimaryDrawerItem
    lateinit var esoukSideItem: PrimaryDrawerItem
    lateinit var depositSideItem: PrimaryDrawerItem
    lateinit var withdrawSideItem: PrimaryDrawerItem
    lateinit var supportSideItem: PrimaryDrawerItem
    lateinit var mailSideItem: PrimaryDrawerItem

    /**
     * Returns a receiver lambda so hideChart can run it with drawer.apply. It removes eight
     * entries by identifier: chart, accounts, logout, deals, history, alert, profit calculator and
     * settings.
     */
    private fun setHideChartAction(): MaterialDrawerSliderView.() -> Unit {
        return {
            removeItems(Constants.NAV_ID_CHART)
            removeItems(Constants.NAV_ID_ACCOUNTS)
            removeItems(Constants.NAV_ID_LOGOUT)
            removeItems(Constants.NAV_ID_DEALS)
            removeItems(Constants.NAV_ID_HISTORY)
            removeItems(Constants.NAV_ID_ALERT)
            removeItems(Constants.NAV_ID_PROFIT_CALCULATOR)
            removeItems(Constants.NAV_ID_SETTING)
        }
    }

    /**
     * Long press on a header profile reads the profile identifier as an index into
     * UnPwRepository.accountDetailsList. Only an index below the list size deletes that stored
     * account and then calls updateVersionAndExit. For example, with three saved accounts
     * identifier 1 deletes the second one, and identifier 3 deletes nothing. The lambda always
     * returns true, which marks the long press as handled.
     */
    private fun accountHeaderItemLongClickListener(): (View?, IProfile, Boolean) -> Boolean {
        return { view: View?, profile: IProfile, currentProfile: Boolean ->
            try {

                val index = profile.identifier
                if (index < UnPwRepository.accountDetailsList.size) {

                    UnPwRepository.deleteAccountAt(index.toInt())
                    AppManager.instance.updateVersionAndExit()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // An error dialog appears only when the exception carries a message; otherwise the
                // trace is printed and nothing else happens.
                e.message?.let { ma.showErrorDialog(it, null) }
            }
            // Runs after both the success path and a caught exception, and also when the index was
            // out of range.
            ma.setCurrentUser()
            true

        }

    }

    /**
     * Passes the clicked item to MainActivity.onDrawerItemSelect, prints any exception it throws
     * and returns false, so the drawer keeps its own default click handling.
     */
    private fun drawerItemClickListener(): (View?, IDrawerItem<*>, Int) -> Boolean {
        return { view: View?, item: IDrawerItem<*>, position: Int ->
            try {
                ma.onDrawerItemSelect(item)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            false
        }
    }

    /**
     * Clears the drawer and rebuilds it: resets the add flags, creates the account header, fills
     * the account list, creates the mail item, and then adds either the short quotes-only set or
     * the full set followed by the badge, the optional items and the chart check.
     */
    fun setDrawer() {

        // Emptying the drawer first means a repeated call never leaves duplicate entries.
        drawer.removeAllItems()
        isDepositAdded = false
        isSoukAdded = false

        isWithdrawAdded = false
        isAccountAdded = false
        isLoanAdded = false
        isTransferAdded = false

        // Compact header bound to this slider; withSavedInstance restores the header's state after
        // the activity is recreated.
        this.headerView = AccountHeaderView(ma, compact = true).apply {
            attachToSliderView(drawer)
            withSavedInstance(savedInstanceState)
            // Tapping a profile switches to the saved account at the index given by its
            // identifier: it selects that account's servers, stores its screen preferences, clears
            // data held for the previous session, logs in with the stored name and password, and
            // resets the request repositories. The listener returns false in every case.
            onAccountHeaderListener = { view: View?, profile: IProfile, current: Boolean ->
                val index = profile.identifier

                if (index < UnPwRepository.accountDetailsList.size) {

                    // The entry at the index supplies an id, and the details are looked up again
                    // by that id. A null result skips the whole switch with no feedback.
                    val accountDetails = UnPwRepository.getAccountDetailsFromID(
                        UnPwRepository.accountDetailsList[index.toInt()].id
                    )

                    if (accountDetails != null) {
                        try {

                            // The server is resolved from the name saved with the account, and
                            // each URL comparison below is made against that server's lists.
                            val server =
                                ServersRepository.instance.getServerByName(accountDetails.server)

                            // Proxy servers are only matched when no balance server was selected
                            var isBalanceServerSelected = false
                            // Every balance server is re-marked, so only servers whose URL equals
                            // the saved balanceServerUrl end up selected. Each match writes its
                            // URL to SELECTED_BALANCE_SERVER_URL, so if two entries share that URL
                            // the later one is the value left stored.
                            server.balanceServers?.forEach {
                                it.selected = it.URL == accountDetails.balanceServerUrl
                                if (it.selected) {
                                    ATraderApp.prefs.push("SELECTED_BALANCE_SERVER_URL", it.URL ?: "")
                                    isBalanceServerSelected = true
                                }
                            }
                            if (!isBalanceServerSelected) {
                                // The saved proxyServerUrls value is compared as a whole string
                                // with each proxy URL. A match is stored under
                                // SELECTED_PROXY_SERVER_URL, and every other proxy has its
                                // selected flag cleared.
                                server.proxyServers?.forEach {
                                    val isSelected = accountDetails.proxyServerUrls == it.URL
                                    if (isSelected) {
                                        ATraderApp.prefs.push("SELECTED_PROXY_SERVER_URL", it.URL ?: "")
                                    }
                                    it.selected = isSelected

                                }
                            }
                            // LAST_SCREEN is the key openSavedScreen reads later to choose which
                            // screen to open after the switch.
                            ATraderApp.prefs.push("LAST_SCREEN", accountDetails.lastScreenId)
                            ATraderApp.prefs.push(
                                "isOpenFromLeft",
                                accountDetails.isLastScreenSave
                            )

                            // setCurrentServer is called before setRedisUrl below, which reads
                            // ServersRepository.currentServer.
                            ATraderApp.firstScreenLaunched = false
                            ServersRepository.instance.setCurrentServer(server)

                            // Clears the previous account's positions and FS data and its Redis
                            // subscriptions and symbol map, so nothing from the old session
                            // carries over to the new login.
                            TradesRepository.mPositions.clear()
                            FSRepository.clearFS()
                            ATraderApp.prefs.push("autoLogin", true)
                            JedisClient.unSubscribe()


                            JedisClient.mSymbolsHash.clear()
                            JedisClient.setRedisUrl(ServersRepository.currentServer)

                            ma.balanceServersReset = false
                            // Logs in with the stored credentials and a third argument of true.
                            // The deposit, cash, loan and branch repositories are reset only after
                            // this call returns.
                            ma.handleLoginClick(
                                accountDetails.name,
                                accountDetails.password,
                                true
                            )
                            DepositRequestRepository.reset()
                            CashRequestRepository.reset()
                            CreditLoanRepository.reset()
                            BranchRepository.reset()

                            // When the account does not keep its last screen the activity
                            // restarts; otherwise the current activity stays.
                            if (!accountDetails.isLastScreenSave)
                                ma.restart()
                            Log.e(
                                "handleLoginClick",
                                "setDrawer: name " + accountDetails.name
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Falls back to the error_unknown string when the exception has no
                            // message.
                            ma.showErrorDialog(e.message ?: ma.getString(R.string.error_unknown), null)
                        }
                    }
                }
                false
            }
            onAccountHeaderItemLongClickListener = accountHeaderItemLongClickListener()
        }
        // Called after headerView is assigned, so the account list has a header to fill.
        ma.fillSideMenuAccountList()
        // Created here instead of in setAdditionalDrawerItems so updateMailBadge can use it right
        // after the full list is built. Only the full item set contains it.
        mailSideItem = PrimaryDrawerItem().apply {
            nameRes = R.string.mails
            iconRes = R.drawable.ic_mails
            identifier = Constants.NAV_ID_MAILS
            selectedIconRes = R.drawable.ic_mails_red
            isIconTinted = true
        }
        // The username match ignores case and takes whole names from the list.
        if (ServersRepository.currentServer.isQuotesOnlyUser(

                ATraderApp.prefs.pull(
                    "username",
                    ""
                )
            )
        ) {
            // Quotes-only users get five items in the listed order: quotes, chart, calendar, share
            // and logout. This branch adds no mail badge or optional items and does not run the
            // hideChart check.
            drawer.apply {
                val items = listOf(
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.quotes
                        iconRes = R.drawable.ic_quotes
                        identifier = Constants.NAV_ID_QUOTES
                        selectedIconRes = R.drawable.ic_quotes_red
                        isIconTinted = true
                    },
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.chart
                        iconRes = R.drawable.ic_chart
                        identifier = Constants.NAV_ID_CHART
                        selectedIconRes = R.drawable.ic_chart_red
                        isIconTinted = true
                    },
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.economic_calendar
                        iconRes = R.drawable.ic_calendar
                        identifier = Constants.NAV_ID_CAL
                        selectedIconRes = R.drawable.ic_calendar_red
                        isIconTinted = true
                    },
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.share
                        iconRes = R.drawable.ic_share
                        identifier = Constants.NAV_ID_SHARE
                        selectedIconRes = R.drawable.ic_share_red
                        isIconTinted = true
                    },
                    SecondaryDrawerItem().apply {
                        nameRes = R.string.log_out
                        iconRes = R.drawable.ic_logout
                        identifier = Constants.NAV_ID_LOGOUT
                        selectedIconRes = R.drawable.ic_logout_red
                        isIconTinted = true
                        textColor = ContextCompat.getColorStateList(ma, R.color.color_red_200)
                    }
                )
                itemAdapter.add(items)
                onDrawerItemClickListener = drawerItemClickListener()
                // Restores the slider's saved selection state when a bundle exists.
                setSavedInstance(savedInstanceState)

            }
        } else {
            drawer.apply {
                // The full set is sorted by identifier before it is added. addOrderedItem relies
                // on that order to slot optional items between the fixed ones.
                val items = listOf(
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.quotes
                        iconRes = R.drawable.ic_quotes
                        identifier = Constants.NAV_ID_QUOTES
                        selectedIconRes = R.drawable.ic_quotes_red
                        isIconTinted = true
                    },
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.chart
                        iconRes = R.drawable.ic_chart
                        identifier = Constants.NAV_ID_CHART
                        selectedIconRes = R.drawable.ic_chart_red
                        isIconTinted = true
                    },
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.deals
                        iconRes = R.drawable.ic_deals
                        identifier = Constants.NAV_ID_DEALS
                        selectedIconRes = R.drawable.ic_deals_red
                        isIconTinted = true
                    },
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.net_deals
                        iconRes = R.drawable.ic_net_deals
                        identifier = Constants.NAV_ID_NETDEALS
                        selectedIconRes = R.drawable.ic_net_deals_red
                        isIconTinted = true
                    },

                    PrimaryDrawerItem().apply {
                        nameRes = R.string.history
                        iconRes = R.drawable.ic_history
                        identifier = Constants.NAV_ID_HISTORY
                        selectedIconRes = R.drawable.ic_history_red
                        isIconTinted = true
                    },
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.alerts
                        iconRes = R.drawable.ic_alert
                        identifier = Constants.NAV_ID_ALERT
                        selectedIconRes = R.drawable.ic_alert_red
                        isIconTinted = true
                    },
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.economic_calendar
                        iconRes = R.drawable.ic_calendar
                        identifier = Constants.NAV_ID_CAL
                        selectedIconRes = R.drawable.ic_calendar_red
                        isIconTinted = true
                    },
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.accounts
                        iconRes = R.drawable.ic_accounts
                        identifier = Constants.NAV_ID_ACCOUNTS
                        selectedIconRes = R.drawable.ic_accounts_red
                        isIconTinted = true
                    },
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.news
                        iconRes = R.drawable.ic_news
                        identifier = Constants.NAV_ID_NEWS
                        selectedIconRes = R.drawable.ic_news_red
                        isIconTinted = true
                    },
                    mailSideItem,
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.profit_calculator
                        iconRes = R.drawable.ic_profit_calculator
                        identifier = Constants.NAV_ID_PROFIT_CALCULATOR
                        selectedIconRes = R.drawable.ic_profit_calculator_red
                        isIconTinted = true
                    },
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.margin_calculator
                        iconRes = R.drawable.ic_profit_calculator
                        identifier = Constants.NAV_ID_MARGIN_CALCULATOR
                        selectedIconRes = R.drawable.ic_profit_calculator_red
                        isIconTinted = true
                    },
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.settings
                        iconRes = R.drawable.ic_settings
                        identifier = Constants.NAV_ID_SETTING
                        selectedIconRes = R.drawable.ic_settings_red
                        isIconTinted = true
                    },
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.about
                        iconRes = R.drawable.ic_about
                        identifier = Constants.NAV_ID_ABOUT
                        selectedIconRes = R.drawable.ic_about_red
                        isIconTinted = true
                    },
                    PrimaryDrawerItem().apply {
                        nameRes = R.string.share
                        iconRes = R.drawable.ic_share
                        identifier = Constants.NAV_ID_SHARE
                        selectedIconRes = R.drawable.ic_share_red
                        isIconTinted = true
                    },
                    SecondaryDrawerItem().apply {
                        nameRes = R.string.log_out
                        iconRes = R.drawable.ic_logout
                        identifier = Constants.NAV_ID_LOGOUT
                        selectedIconRes = R.drawable.ic_logout_red
                        isIconTinted = true
                        textColor = ContextCompat.getColorStateList(ma, R.color.color_red_200)
                    }
                ).sortedBy { it.identifier }
                itemAdapter.add(items)

                // Behaves the same as drawerItemClickListener: forwards the item, prints any error
                // and returns false.
                onDrawerItemClickListener = { _: View?, iDrawerItem: IDrawerItem<*>, _: Int ->
                    try {
                        ma.onDrawerItemSelect(iDrawerItem)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    false

                }

                setSavedInstance(savedInstanceState)
            }
            // Shows the unread count already held by MailRepository, since the fresh mail item
            // starts with no badge.
            updateMailBadge(MailRepository.unReadMails)
            // Runs before hideChart. hideChart then may remove some of the fixed items, and it
            // reassigns ServersRepository.currentServer.
            setAdditionalDrawerItems()

            hideChart()
        }
        // On a fresh start the quotes item is highlighted. Passing false means the click listener
        // is not fired, so onDrawerItemSelect is not called from here.
        if (savedInstanceState == null) ma.binding.slider.setSelection(Constants.NAV_ID_QUOTES, false)

    }

    /**
     * Reloads ServersRepository.currentServer by the name AppManager currently holds; this changes
     * shared state for every later reader. When that server sets hideChart, the eight identifiers
     * in setHideChartAction are removed.
     */
    fun hideChart() {
        ServersRepository.currentServer =
            ServersRepository.instance.getServerByName(AppManager.instance.currentServerName)

        if (ServersRepository.currentServer.hideChart)
            drawer.apply(setHideChartAction())
        Log.e(
            "hideChart",
            "showPositionMenu: hideChart " + ServersRepository.currentServer.hideChart
        )
    }


    /**
     * Creates fresh instances of all nine optional items, then adds or removes each according to
     * user flags, server URLs and policy. It registers the policy and login observers, and finally
     * logs every drawer row with its position, title and identifier.
     */
    fun setAdditionalDrawerItems() {
        depositSideItem = PrimaryDrawerItem().apply {
            // The deposit item's title depends on the server's commissionAsPremium flag:
            // advance_fund when it is set, deposit_fund otherwise.
            this.nameRes =
                if (ServersRepository.currentServer.commissionAsPremium) R.string.advance_fund else R.string.deposit_fund
            this.iconRes = R.drawable.ic_deposit
            this.identifier = Constants.NAV_ID_DEPOSIT
            this.selectedIconRes = R.drawable.ic_deposit_red
            this.isIconTinted = true
        }
        withdrawSideItem = PrimaryDrawerItem().apply {
            this.nameRes = R.string.withdraw_fund
            this.iconRes = R.drawable.ic_cash_req
            this.identifier = Constants.NAV_ID_WITHDRAW
            this.selectedIconRes = R.drawable.ic_cash_req_red
            this.isIconTinted = true
        }
        accountSideItem = PrimaryDrawerItem().apply {
            this.nameRes = R.string.accounts
            this.iconRes = R.drawable.ic_accounts
            this.identifier = Constants.NAV_ID_ACCOUNTS
            this.selectedIconRes = R.drawable.ic_accounts_red
            this.isIconTinted = true
        }
        transferSideItem = PrimaryDrawerItem().apply {
            this.nameRes = R.string.transfer_m_p
            this.iconRes = R.drawable.ic_transfer
            this.identifier = Constants.NAV_ID_TRANSFER
            this.selectedIconRes = R.drawable.ic_transfer_red
            this.isIconTinted = true
        }
        cashSideItem = PrimaryDrawerItem().apply {
            this.nameRes = R.string.cash_request
            this.iconRes = R.drawable.ic_cash_req
            this.identifier = Constants.NAV_ID_CASH
            this.selectedIconRes = R.drawable.ic_cash_req_red
            this.isIconTinted = true

        }
        depositRequestSideItem = PrimaryDrawerItem().apply {
            this.nameRes = R.string.deposit_request
            this.iconRes = R.drawable.ic_deposit
            this.identifier = Constants.NAV_ID_DEPOSIT_REQUEST
            this.selectedIconRes = R.drawable.ic_deposit_red
            this.isIconTinted = true

        }
        loanSideItem = PrimaryDrawerItem().apply {
            this.nameRes = R.string.credit_loan
            this.iconRes = R.drawable.ic_loan
            this.identifier = Constants.NAV_ID_LOAN
            this.selectedIconRes = R.drawable.ic_loan_red
            this.isIconTinted = true

        }
        esoukSideItem = PrimaryDrawerItem().apply {
            this.nameRes = R.string.esouq
            this.iconRes = R.drawable.ic_souk
            this.identifier = Constants.NAV_ID_SOUK
            this.selectedIconRes = R.drawable.ic_souk_red
            this.isIconTinted = true

        }
        supportSideItem = PrimaryDrawerItem().apply {
            this.nameRes = R.string.support
            this.iconRes = R.drawable.ic_support
            this.identifier = Constants.NAV_ID_SUPPORT
            this.selectedIconRes = R.drawable.ic_support
            this.isIconTinted = true

        }
        // The online deposit item needs both the user's deposit-request flag and a non-empty
        // onlineDepositURL. addDepositMenu covers the empty-URL case with depositRequestSideItem,
        // so at most one of the two deposit entries appears.
        if (AppManager.instance.currentUser().enableDepositRequest && ServersRepository.currentServer.onlineDepositURL.isNotEmpty()) {
            // addOrderedItem skips an identifier that is already present, so removing first lets
            // this newly built item take the place of any older entry with the same identifier.
            drawer.removeItems(depositSideItem)
            isDepositAdded = true
            addOrderedItem(depositSideItem)
        } else {
            drawer.removeItems(depositSideItem)

        }
        // Same rule for withdrawals: cash delivery must be enabled and onlineWithdrawURL
        // non-empty. Otherwise addCashMenu may show cashSideItem instead.
        if (AppManager.instance.currentUser().enableCashDelivery&& ServersRepository.currentServer.onlineWithdrawURL.isNotEmpty()) {
            drawer.removeItems(withdrawSideItem)
            isWithdrawAdded = true

            addOrderedItem(withdrawSideItem)
        } else {
            drawer.removeItems(withdrawSideItem)

        }

        // When the generic policy arrives, the souk check runs again; after a successful login,
        // the transfer, loan, cash and deposit-request checks run again.
        NotificationService.instance.addObserver("com.lanredor.arktrader.GetGenericPolicy",
                                                 getGenericPolicyObserver
        )
        NotificationService.instance.addObserver("com.lanredor.arktrader.LoginSuccess",
                                                 loginSuccessObserver

        )
        // When the policy is not loaded yet, the souk item waits for the GetGenericPolicy
        // notification.
        if (GenericPolicyRepository.isPolicyInitialized)
            addSoukMenuToDrawer()
        addPhysicalSideItems()
        // Either the Android-specific support URL or the general one is enough to show the support
        // item.
        if ((ServersRepository.currentServer.supportURLAndroid.isNotEmpty() || ServersRepository.currentServer.supportURL.isNotEmpty())
        ) {
            addOrderedItem(supportSideItem)
            isSupportAdded = true

        }

        // Print ALL drawer items
        var position = 0
        // Debug dump only. Items that are not PrimaryDrawerItem, such as the logout
        // SecondaryDrawerItem, print null for both title and id.
        drawer.itemAdapter.adapterItems.forEach { item ->
            val primaryDrawerItem = (item as? PrimaryDrawerItem)
            val title = primaryDrawerItem?.name?.getText(drawer.context)
            val id = primaryDrawerItem?.identifier
            println("DRAWER >> at position $position: $title ($id)")
            position++
        }


        Log.d("DRAWER >> ", "END")

    }

    /**
     * A count above zero shows it as a white-on-red badge; zero or a negative count removes the
     * badge. For example, num = 3 gives the badge text "3". The other fields are set again, and
     * updateItem redraws the row. mailSideItem must already exist, which means setDrawer has run.
     */
    fun updateMailBadge(num: Int) {
        if (num > 0) {

            this@DrawerManager.mailSideItem.apply {
                nameRes = R.string.mails
                iconRes = R.drawable.ic_mails
                identifier = Constants.NAV_ID_MAILS
                selectedIconRes = R.drawable.ic_mails_red
                isIconTinted = true
                badge = StringHolder(num.toString())
                badgeStyle = BadgeStyle().apply {
                    textColor = ColorHolder.fromColor(Color.WHITE)

                    color = ColorHolder.fromColorRes(R.color.color_red_200)
                }
            }
        } else {
            this@DrawerManager.mailSideItem.apply {
                nameRes = R.string.mails
                iconRes = R.drawable.ic_mails
                identifier = Constants.NAV_ID_MAILS
                selectedIconRes = R.drawable.ic_mails_red
                isIconTinted = true
                badge = null
                badgeStyle = null

            }
        }
        drawer.updateItem(this@DrawerManager.mailSideItem)

    }

    /**
     * Adds the accounts item only when the user has more than one account. The NAV_ID_ACCOUNTS
     * identifier, converted to Int, is used as the insert position.
     */
    private fun addAccountSideItem() {
        if (UserRepository.accounts.size > 1) {
            drawer.removeItems(accountSideItem)
            drawer.addItemAtPosition(Constants.NAV_ID_ACCOUNTS.toInt(), accountSideItem)
        }
    }

    /**
     * Runs the transfer, loan, cash-request and deposit-request checks; each one removes its item
     * or puts it back in identifier order.
     */
    private fun addPhysicalSideItems() {
        addTransferMenu()

        addLoanMenu()
        addCashMenu()
        addDepositMenu()

    }
    /**
     * If both transfer kinds are allowed, the name is transfer_m_p. If only one is allowed, the
     * matching specific name is used. If neither is allowed, the item is removed.
     */
    private fun addTransferMenu() {
        if (!AppManager.instance.canTransferMoney && !AppManager.instance.canTransferPosition) {
            drawer.removeItems(transferSideItem)
        } else {
            if (AppManager.instance.canTransferMoney && !AppManager.instance.canTransferPosition) {
                transferSideItem.nameRes = R.string.transfer_money
            }
            if (!AppManager.instance.canTransferMoney && AppManager.instance.canTransferPosition) {
                transferSideItem.nameRes = R.string.transfer_position
            }
            if (AppManager.instance.canTransferMoney && AppManager.instance.canTransferPosition) {
                transferSideItem.nameRes = R.string.transfer_m_p
            }
            // Removing before re-adding makes a title changed above replace the old entry instead
            // of being skipped as a duplicate.
            drawer.removeItems(transferSideItem)
            addOrderedItem(transferSideItem)

            isTransferAdded = true
        }
    }


    /**
     * Any positive creditLoanPercentage shows the loan item; zero or a negative value removes it.
     */
    private fun addLoanMenu() {
        if (AppManager.instance.creditLoanPercentage > 0) {
            drawer.removeItems(loanSideItem)
            addOrderedItem(loanSideItem)
            isLoanAdded = true

        } else {
            drawer.removeItems(loanSideItem)
        }
    }

    /**
     * The cash-request item is the opposite case of the withdraw item: cash delivery is enabled
     * but no onlineWithdrawURL is set.
     */
    private fun addCashMenu() {
        if (AppManager.instance.currentUser().enableCashDelivery && ServersRepository.currentServer.onlineWithdrawURL.isEmpty()) {

            drawer.removeItems(cashSideItem)
            addOrderedItem(cashSideItem)


        } else {
            drawer.removeItems(cashSideItem)
        }
    }


    /**
     * The deposit-request item appears only when deposit requests are enabled and no
     * onlineDepositURL is set, the opposite case of depositSideItem.
     */
    private fun addDepositMenu() {
        if (AppManager.instance.currentUser().enableDepositRequest && ServersRepository.currentServer.onlineDepositURL.isEmpty()) {
            drawer.removeItems(depositRequestSideItem)
            addOrderedItem(depositRequestSideItem)

        } else {
            drawer.removeItems(depositRequestSideItem)

        }
    }

    /**
     * Three cases. Souk enabled and not yet added: insert the item in order and set the flag.
     * Enabled and already added: do nothing. Disabled: remove any entry with the souk identifier,
     * but isSoukAdded is not cleared here.
     */
    private fun addSoukMenuToDrawer() {
        Log.d("TAG", "addSoukMenuToDrawer() called " + GenericPolicyRepository.mGenericPolicy.enableESouq)
        if (GenericPolicyRepository.mGenericPolicy.enableESouq && !isSoukAdded) {
            drawer.removeItems(esoukSideItem)
            addOrderedItem(esoukSideItem)
            isSoukAdded = true
        } else if (!GenericPolicyRepository.mGenericPolicy.enableESouq) {

            // getPosition gives -1 when the identifier is not in the drawer, so removal is
            // attempted only for an item that is present.
            if (drawer.getPosition(Constants.NAV_ID_SOUK) != -1) {
                drawer.removeItems(Constants.NAV_ID_SOUK)
            }
        }
    }

    /**
     * Removes the souk item only when this manager added it, and clears the flag so a later
     * addSoukMenuToDrawer can add it again.
     */
    fun removeSoukMenu() {
        if (isSoukAdded) {
            drawer.removeItems(Constants.NAV_ID_SOUK)
            isSoukAdded = false
        }
    }

    // Inserts the item before the first item whose identifier is not lower, or appends it
    @Synchronized
    fun addOrderedItem(item: AbstractBadgeableDrawerItem<*>) {
        // Does nothing when the identifier is already present, so no item is added twice.
        // @Synchronized makes concurrent calls on one DrawerManager run one at a time. Example:
        // with identifiers [1, 2, 5, 9] and a new item with identifier 4, indexOfFirst finds index
        // 2 (identifier 5); with one header row the item goes to position 3. A new identifier of
        // 10 matches nothing, so it is appended.
        if (drawer.adapter.getPosition(item.identifier) == -1) {
            val indexExist: Int =
                drawer.itemAdapter.itemList.items.indexOfFirst { it.identifier >= item.identifier }
            if (indexExist != -1) {
                // addItemAtPosition counts the header rows too, so they go before the index.
                drawer.addItemAtPosition(position = drawer.adapter.getPreItemCountByOrder(drawer.itemAdapter.order) + indexExist, item)
            } else {
                drawer.addItems(item)
            }

        }
    }

    /**
     * Ignores the notification arguments and reruns the souk check with the current policy.
     */
    private val getGenericPolicyObserver = Observer { o: Observable?, arg: Any? ->
        addSoukMenuToDrawer()
    }

    /**
     * Reruns the transfer, loan, cash and deposit-request checks after a login. It reads the side
     * items assigned in setAdditionalDrawerItems.
     */
    private val loginSuccessObserver = Observer { observable, arg ->
        addPhysicalSideItems()
    }

    /**
     * Reopens the stored screen, defaulting to the quotes screen when nothing was saved. If that
     * identifier is not in the drawer, nothing happens.
     */
    fun openSavedScreen() {
        // Reads the LAST_SCREEN value that a header account switch stores.
        val tabId = ATraderApp.prefs.pull(
            "LAST_SCREEN",
            Constants.NAV_ID_QUOTES
        )

        val drawerItem = drawer.getDrawerItem(tabId)

        drawerItem?.let {
            try {
                ma.onDrawerItemSelect(drawerItem)
                // Only the quotes screen starts JedisClient, and only when AppManager reports that
                // it is not already running. An exception from either call is printed and not
                // rethrown.
                if (tabId == Constants.NAV_ID_QUOTES) {
                    if (!AppManager.instance.isJedisRunning) {
                        JedisClient.run()
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
