/*
 * Hosts the trading app's main screen. It keeps one instance of each screen fragment, tracks which
 * navigation entry is selected, and reacts to repository changes through java.util.Observer
 * callbacks. Those callbacks refresh the account summary, the side-menu account list and the
 * quotes, and raise a new-mail notice. The two activity result launchers are registered while the
 * object is being constructed, so both exist before the activity reaches the started state, as
 * registerForActivityResult requires. The menu items are kept as nullable fields so they can be
 * shown or hidden later.
 */
package com.lanredor.arktrader.view

import android.app.Activity
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.fragment.app.Fragment
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.data.model.realm.UnPwRealm
import com.lanredor.arktrader.data.repository.MailRepository
import com.lanredor.arktrader.data.repository.UnPwRepository
import com.lanredor.arktrader.databinding.AccountSummaryBinding
import com.lanredor.arktrader.databinding.ActivityMainBinding
import com.lanredor.arktrader.interfaces.TermsClickListener
import com.lanredor.arktrader.utils.ConnectionType
import com.lanredor.arktrader.utils.CryptographyManager
import com.lanredor.arktrader.utils.InAppUpdate
import com.lanredor.arktrader.utils.NetworkMonitorUtil
import com.lanredor.arktrader.view.fragment.AboutFragment
import com.lanredor.arktrader.view.fragment.AccountFragment
import com.lanredor.arktrader.view.fragment.AlertFragment
import com.lanredor.arktrader.view.fragment.CalculateMarginFragment
import com.lanredor.arktrader.view.fragment.CalculateProfitFragment
import com.lanredor.arktrader.view.fragment.CashRequestFragment
import com.lanredor.arktrader.view.fragment.ChartViewFragment
import com.lanredor.arktrader.view.fragment.CreditLoanFragment
import com.lanredor.arktrader.view.fragment.DealsFragment
import com.lanredor.arktrader.view.fragment.DepositFragment
import com.lanredor.arktrader.view.fragment.DepositRequestFragment
import com.lanredor.arktrader.view.fragment.ESoukCartFragment
import com.lanredor.arktrader.view.fragment.ESoukFragment
import com.lanredor.arktrader.view.fragment.EconomicCalFragment
import com.lanredor.arktrader.view.fragment.HistoryFragment
import com.lanredor.arktrader.view.fragment.InAppWebviewFragment
import com.lanredor.arktrader.view.fragment.MailsFragment
import com.lanredor.arktrader.view.fragment.NetDealsFragment
import com.lanredor.arktrader.view.fragment.NewsFragment
import com.lanredor.arktrader.view.fragment.QuotesFragment
import com.lanredor.arktrader.view.fragment.SettingsFragment
import com.lanredor.arktrader.view.fragment.TermConditionsFragment
import com.lanredor.arktrader.view.fragment.TransferMoneyFragment
import com.lanredor.arktrader.view.fragment.WithdrawFragment
import com.lanredor.arktrader.view.viewmodel.MainActivityViewModel
import com.google.android.material.badge.BadgeDrawable
import java.util.ArrayList
import java.util.Observer
import java.util.Timer

/**
 * Besides holding the separate observer fields below, the activity is itself a java.util.Observer,
 * so it can be registered directly with an Observable.
 */
class MainActivity : BaseActivity(), View.OnClickListener, Observer, TermsClickListener {
    lateinit var mMenu: Menu
    private var mMenuOptions: Menu? = null
    lateinit var drawerManager: DrawerManager
    /**
     * Each lazy fragment is built on first access and then reused, so only screens that are
     * actually opened get created, and returning to a screen shows the same instance.
     */
    private val mQuotesFragment by lazy { QuotesFragment() }
    private val mTradeFragment by lazy { DealsFragment() }
    private val mHistoryFragment by lazy { HistoryFragment() }
    private val mAccountFragment by lazy { AccountFragment() }
    private val mNewsFragment by lazy { NewsFragment() }
    private val mCashRequestFragment by lazy { CashRequestFragment() }
    private val mCreditLoanFragment by lazy { CreditLoanFragment() }
    private val mMailsFragment by lazy { MailsFragment() }
    private val mSettingsFragment by lazy { SettingsFragment() }
    /**
     * Unlike the lazy fragments, this one is built as soon as the activity object is created, and
     * it is a public var, so other code can swap in a new instance.
     */
    var mTransferMoneyFragment: TransferMoneyFragment = TransferMoneyFragment.newInstance()
    private val mESoukFragment by lazy { ESoukFragment() }
    private val mEsoukCartFragment by lazy { ESoukCartFragment() }
    private val mNetDealsFragment by lazy { NetDealsFragment() }
    private val mAlertFragment by lazy { AlertFragment() }
    private val mEconomicCalFragment by lazy { EconomicCalFragment() }
    private val mAboutFragment by lazy { AboutFragment() }
    private val mDepositFragment by lazy { DepositFragment() }
    private val mDepositRequestFragment by lazy { DepositRequestFragment() }
    private val mWithdrawFragment by lazy { WithdrawFragment() }
    private val mCalculateProfitFragment by lazy { CalculateProfitFragment() }
    private val mCalculateMarginFragment by lazy { CalculateMarginFragment() }
    /**
     * Public and lazy, so other classes can reach this fragment, and the first access from
     * anywhere creates it.
     */
    val mChartViewFragment by lazy { ChartViewFragment() }
    val mInAppWebviewFragment by lazy { InAppWebviewFragment() }
    var currentFragment: Fragment? = null
    /**
     * Holds the navigation id of the visible screen, and updateMailObserver compares it with
     * Constants.NAV_ID_MAILS. It starts at 1L before any navigation happens.
     */
    var selectedPosition = 1L
    private var activeIndex = 0L
    private var numberOfBackPresses = 0
    /**
     * Starts as NotAvailable until a network state is recorded.
     */
    private var connectionType = ConnectionType.NotAvailable

    private var cryptographyManager: CryptographyManager? = null
    /**
     * Read once from UnPwRepository when the activity object is constructed. Nothing shown here
     * reloads it, so later changes to stored accounts are not reflected until it is reassigned.
     */
    var accountDetailsList: ArrayList<UnPwRealm> = UnPwRepository.getAccountDetailsList()
    private var mainViewModel: MainActivityViewModel? = null
    private var fadeinAnim: Animation? = null
    private var shortAnimationDuration = 0
    private var menuAdd: MenuItem? = null
    private var menuEdit: MenuItem? = null
    private var menuFavor: MenuItem? = null
    private var checkAll: MenuItem? = null
    private var uncheckAll: MenuItem? = null
    private var sortTimeItem: MenuItem? = null
    private var sortNameItem: MenuItem? = null
    private var filterItem: MenuItem? = null
    private var scriptMenuItem: MenuItem? = null
    private var customTimeItem: MenuItem? = null
    private var typeMenuItem: MenuItem? = null
    private var done: MenuItem? = null
    private var addMenuItem: MenuItem? = null
    private var cartItem: MenuItem? = null
    private var writeMailItem: MenuItem? = null
    private var oneClickTradingItem: MenuItem? = null
    private var oneClickTradingItem_Clicked: MenuItem? = null
    var toolBarText: TextView? = null
    private var actionBarDrawerToggle: ActionBarDrawerToggle? = null
    var stickScript1: Symbol? = null
    var stickScript2: Symbol? = null

    private var summaryBinding: AccountSummaryBinding? = null

    lateinit var binding: ActivityMainBinding
    /**
     * A java.util.Timer starts its own background thread when it is created, so every activity
     * instance gets one as soon as it is constructed.
     */
    var disconTimer: Timer = Timer()
    var balanceServersReset: Boolean = false
    lateinit var badge: BadgeDrawable
    var isInBackground = false
    var isQuotesEditing = false
    private var isVersionChecked = false

    /**
     * SAM conversion turns the lambda into a java.util.Observer. The Observable and data arguments
     * are ignored, and every notification simply rebuilds the account summary.
     */
    private val getFSObserver = Observer { _, _ ->
        fillAccountSummary()
    }

    private val getAccountsObserver = Observer { _, _ ->
        fillSideMenuAccountList()
    }

    /**
     * A change to either symbols or positions triggers the same quotesRefresh, because both affect
     * what the quotes list shows.
     */
    private val getSymbolsObserver = Observer { _, _ ->
        quotesRefresh()
    }

    private val getPositionsObserver = Observer { _, _ ->
        quotesRefresh()
    }

    /**
     * All of this is skipped while the mails screen is selected. On any other screen, the badge is
     * always updated, but the snackbar appears only when MailRepository.isNewMail is set.
     */
    private val updateMailObserver = Observer { _, data ->
        if (selectedPosition != Constants.NAV_ID_MAILS) {
            // The notification data is passed through toString(), so a null payload is formatted
            // as the text "null".
            val message = ATraderApp.appContext
                .getString(R.string.new_mail_notification, data.toString())
            if (MailRepository.isNewMail)
                showSnackBarWithAction(message, "switch_to_mail")

            // drawerManager is lateinit, so it must be assigned before a mail update can arrive.
            // Otherwise this line throws UninitializedPropertyAccessException.
            drawerManager.updateMailBadge(MailRepository.getUnReadMails())
        }
    }

    private var inAppUpdate: InAppUpdate? = null
    private var termConditionsFragment: TermConditionsFragment? = null
    private var acceptTermsShowed = false

    /**
     * The monitor is created along with the activity object and gets this activity as its
     * argument.
     */
    private val networkMonitor = NetworkMonitorUtil(this)

    // Remembers that the notification permission was requested, whatever the answer.
    private val notificationPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            ATraderApp.prefs.push("pushPermissionAsked", true)
        }

    /**
     * Declared without a value, so Kotlin requires the init block below to assign it before the
     * object finishes constructing.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>

    init {
        // Only RESULT_OK refreshes the sticky scripts. A cancelled launch, or any other result
        // code, leaves them unchanged.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) updateStickyScript()
        }
    }

}
