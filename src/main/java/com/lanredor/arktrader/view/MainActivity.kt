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

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import io.github.rupinderjeet.kprogresshud.KProgressHUD
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.view.ActionMode
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.cioccarellia.ksprefs.KsPrefs
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.JedisClient
import com.lanredor.arktrader.data.RedisReflection
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.api.ResponseData
import com.lanredor.arktrader.data.api.RetrofitClient
import com.lanredor.arktrader.data.global.ActionType
import com.lanredor.arktrader.data.global.AlertActionType
import com.lanredor.arktrader.data.global.AppConfig
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.data.model.User
import com.lanredor.arktrader.data.model.realm.UnPwRealm
import com.lanredor.arktrader.data.model.response.BaseResponse
import com.lanredor.arktrader.data.repository.CashRequestRepository
import com.lanredor.arktrader.data.repository.ChartDataRepository
import com.lanredor.arktrader.data.repository.CreditLoanRepository
import com.lanredor.arktrader.data.repository.FSRepository
import com.lanredor.arktrader.data.repository.GenericPolicyRepository
import com.lanredor.arktrader.data.repository.MailRepository
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.data.repository.SoukItemRepository
import com.lanredor.arktrader.data.repository.SymbolsRepository
import com.lanredor.arktrader.data.repository.UnPwRepository
import com.lanredor.arktrader.data.repository.UserRepository
import com.lanredor.arktrader.databinding.AccountSummaryBinding
import com.lanredor.arktrader.databinding.ActivityMainBinding
import com.lanredor.arktrader.databinding.PopupQuotesBinding
import com.lanredor.arktrader.interfaces.LogoutListener
import com.lanredor.arktrader.interfaces.TermsClickListener
import com.lanredor.arktrader.utils.BiometricPromptUtils
import com.lanredor.arktrader.utils.ConnectionType
import com.lanredor.arktrader.utils.CryptographyManager
import com.lanredor.arktrader.utils.InAppUpdate
import com.lanredor.arktrader.utils.NetworkMonitorUtil
import com.lanredor.arktrader.utils.NotificationService
import com.lanredor.arktrader.utils.SoundManager
import com.lanredor.arktrader.utils.UtilsGeneral
import com.lanredor.arktrader.utils.fivestarsdialog.FiveStarsDialog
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
import com.mikepenz.materialdrawer.model.ProfileDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IProfile
import com.mikepenz.materialdrawer.model.interfaces.descriptionText
import com.mikepenz.materialdrawer.model.interfaces.iconRes
import com.mikepenz.materialdrawer.model.interfaces.iconUrl
import com.mikepenz.materialdrawer.model.interfaces.nameText
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Observable
import java.util.Observer
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Main screen activity. It is the click listener of the summary icon and summary row, a
 * java.util.Observer that can be registered directly with an Observable (besides the separate
 * observer fields below) and the terms listener; it owns the binding of the account summary layout
 * and is DrawerManager's host.
 */
@SuppressLint("NonConstantResourceId")
class MainActivity : BaseActivity(), View.OnClickListener, Observer, TermsClickListener {
    lateinit var mMenu: Menu
    private lateinit var mMenuOptions: Menu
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
    /**
     * Tracks the fragment now in R.id.container; onCreate sets it to the quotes fragment right
     * after the first replace.
     *
     * The fragment now in R.id.container; it is passed to addOrReplaceFragment as the one being
     * replaced, then reassigned to the new fragment.
     */
    var currentFragment: Fragment? = null
    /**
     * The navigation id (a Constants.NAV_ID_* value) of the visible screen. It starts at
     * NAV_ID_QUOTES, the quotes tab's id, and is written only through setSelectionPosition. The
     * menus, the add and sort actions, updateMailObserver, showEsoukCart and restart compare it with
     * those ids.
     */
    var selectedPosition = Constants.NAV_ID_QUOTES
        private set
    /**
     * Holds a position in accountDetailsList. Because each drawer profile's identifier equals its
     * position, setActiveProfile can select that profile by this value.
     */
    var activeIndex: Long = 0
    /**
     * Holds 0 or 1: it is set to 1 by the press that opens the drawer and set back to 0 by the
     * timer.
     */
    private var numberOfBackPresses = 0
    /**
     * Starts as NotAvailable until a network state is recorded.
     */
    private var connectionType = ConnectionType.NotAvailable

    /**
     * Assigned only in showBiometricPrompt, and read later by encryptAndStorePassword to encrypt
     * with the authenticated cipher.
     */
    private lateinit var cryptographyManager: CryptographyManager
    /**
     * Read once from UnPwRepository when the activity object is constructed. Nothing shown here
     * reloads it, so later changes to stored accounts are not reflected until it is reassigned.
     *
     * The list is read once when the activity is constructed, before onCreate.
     * fillSideMenuAccountList walks this snapshot and looks up each entry again by its id.
     */
    var accountDetailsList: ArrayList<UnPwRealm> = UnPwRepository.accountDetailsList
    /**
     * Supplies the public and private news streams that initNews observes.
     */
    private lateinit var mainViewModel: MainActivityViewModel
    /**
     * Nullable fade animation, replayed on all four rows whenever they are expanded or collapsed.
     */
    private var fadeinAnim: Animation? = null
    /**
     * Filled from the platform's medium animation time in initNews; showNewsSection uses it as its
     * fade-in duration.
     */
    private var mediumAnimationDuration = 0
    /**
     * Every lateinit menu item below is assumed set together, because setMenuItemsVisible checks
     * only menuEdit before touching all of them.
     */
    private lateinit var menuAdd: MenuItem
    private lateinit var menuEdit: MenuItem
    private lateinit var menuFavor: MenuItem
    private lateinit var checkAll: MenuItem
    private lateinit var uncheckAll: MenuItem
    private lateinit var sortTimeItem: MenuItem
    private lateinit var sortNameItem: MenuItem
    private lateinit var filterItem: MenuItem
    private lateinit var scriptMenuItem: MenuItem
    private lateinit var customTimeItem: MenuItem
    private lateinit var typeMenuItem: MenuItem
    private lateinit var done: MenuItem
    private lateinit var addMenuItem: MenuItem
    private lateinit var cartItem: MenuItem
    private lateinit var writeMailItem: MenuItem
    private lateinit var oneClickTradingItem: MenuItem
    private lateinit var oneClickTradingItem_Clicked: MenuItem
    var toolBarText: TextView? = null
    /**
     * lateinit, so drawerLockClosed throws if it is called before this toggle is assigned.
     */
    private lateinit var actionBarDrawerToggle: ActionBarDrawerToggle
    /**
     * Stays null until a symbol is pinned, and while null, a short click on its slot does nothing.
     *
     * Each field holds the last symbol shown in its sticky slot; it is set only when a saved
     * script is found and is not reset when the slot goes back to its add state.
     */
    var stickScript1: Symbol? = null
    var stickScript2: Symbol? = null

    //Binding
    /**
     * Holds the rows layoutSummary2 to layoutSummary5; being lateinit, reading it before it is
     * assigned throws.
     *
     * Set up elsewhere in the class; restart reads it, so calling restart before it is assigned
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var summaryBinding: AccountSummaryBinding

    lateinit var binding: ActivityMainBinding
    /**
     * A java.util.Timer starts its own background thread when it is created, so every activity
     * instance gets one as soon as it is constructed.
     */
    var disconTimer: Timer = Timer()
    var balanceServersReset: Boolean = false
    lateinit var badge: BadgeDrawable
    /**
     * Set true in onPause only when the whole app went to the background, and reset to false in
     * onResume.
     */
    var isInBackground = false
    /**
     * Set true by the edit item and false by the done item, just before the quotes fragment is
     * told to switch its editing mode.
     *
     * When true, the quotes screen shows done, check-all and uncheck-all in place of edit, add and
     * favourites.
     */
    var isQuotesEditing = false
    /**
     * Limits the update check in onResume to the first resume of this activity instance.
     */
    private var isVersionChecked = false

    /**
     * Notification callbacks may arrive off the main thread, so each observer posts its work with
     * runOnUiThread. The outer catch covers only the posting; the inner catches, where present,
     * cover the later UI work.
     *
     * SAM conversion turns the lambda into a java.util.Observer. The Observable and data arguments
     * are ignored, and every notification simply rebuilds the account summary.
     */
    private val getFSObserver: Observer =
        Observer { _, _ ->
            fillAccountSummary()
            try {  runOnUiThread { initNews() }} catch(ex: Exception){Log.e("e", "$ex")}
        }

    private val getAccountsObserver: Observer =
        Observer { _, _ ->
            fillSideMenuAccountList()
            try {
                runOnUiThread {
                    showHideSummaryBottom()
                }
            } catch (ex: Exception) {Log.e("e", "$ex") }
        }

    /**
     * A change to either symbols or positions triggers the same quotesRefresh, because both affect
     * what the quotes list shows.
     */
    private val getSymbolsObserver: Observer =
        Observer { _, _ ->
            quotesRefresh()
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
        quotesRefresh()
        try {
            runOnUiThread {
                try {
                    fillAccountSummary()
                    showHideSummaryBottom()
                } catch (ex: Exception) {  Log.e("e", "$ex")}
            }
        } catch (ex: Exception) { Log.e("e", "$ex")}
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
            drawerManager.updateMailBadge(MailRepository.unReadMails)
        }
        try {
            // For non-trade accounts, nothing is posted to the UI thread.
            if(ATraderApp.isTradeAccount)
            runOnUiThread {
                drawerManager.updateMailBadge(MailRepository.unReadMails)
                // The mail popup opens whenever there is unread mail off the mails screen, unless
                // the "showMailPopup" preference is set to false; it defaults to true.
                if (selectedPosition != Constants.NAV_ID_MAILS && MailRepository.unReadMails > 0 && ATraderApp.prefs.pull("showMailPopup", true))
                    showMailOpen()
            }
        } catch (ex: Exception) {Log.e("e", "$ex")}
    }

    private lateinit var inAppUpdate: InAppUpdate

    /** The progress HUD; while none was shown, a hidden one. */
    private val mLoadingDialog get() = progressHUD ?: KProgressHUD.create(this)

    /** Position of the logged-in account in the user's accounts. */
    private val index get() = UserRepository.accounts.indexOfFirst { it.id == AppManager.instance.loggedInUserId }

    /** Tells of unread mail; "open" goes to the mails screen. */
    private fun showMailOpen() {
        AlertDialog.Builder(this)
            .setTitle(R.string.mails)
            .setMessage(getString(R.string.mail_popup_message, MailRepository.unReadMails))
            .setPositiveButton(R.string.mail_popup_open) { _, _ -> switchToMailTab() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
    lateinit private var termConditionsFragment: TermConditionsFragment
    /**
     * While true, showForceChangePwAlert shows nothing.
     *
     * Cleared once the server confirms the terms were accepted.
     */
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
     *
     * Both long-click listeners launch through this, so it must be registered before either slot
     * is long-pressed.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>

    init {
        // Only RESULT_OK refreshes the sticky scripts. A cancelled launch, or any other result
        // code, leaves them unchanged.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) updateStickyScript()
        }
    }

    /*
     * Hosts the main trading screen. onCreate sends the user to login if the stored username or
     * password is blank or no saved accounts exist. Otherwise it builds the toolbar, side drawer and
     * bottom navigation, and opens on the quotes fragment. Preference flags limit one-time behaviour,
     * such as the biometric offer, intro overlays and the notification permission request, to a single
     * showing. The drawer header is rebuilt from saved account details each time the credentials live
     * data emits. Activity results go to the in-app updater before the install-permission check runs.
     */

    /**
     * The drawer views are compared by identity, so only the slider triggers these actions.
     * Opening it may show the header intro, and closing it collapses the header's account
     * selection list.
     */
    private fun setDrawerListener() {
        binding.root.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

            }

            override fun onDrawerOpened(drawerView: View) {
                if (drawerView == binding.slider) {
                    showDrawerIntro()
                }
            }

            override fun onDrawerClosed(drawerView: View) {
                if (drawerView == binding.slider)
                    drawerManager.headerView.selectionListShown = false
            }

            override fun onDrawerStateChanged(newState: Int) {

            }
        })
    }

    /**
     * SUMMARY_ICON_INTRO_SEEN is written only by introScreenClicked, so this intro appears on
     * every launch until that callback has run once.
     */
    private fun showIntro() {
        if (!ATraderApp.prefs.pull("SUMMARY_ICON_INTRO_SEEN", false)) {
            val targetView: View = binding.ivSummaryIcon
            val target = setIntroTargetsView(
                targetView,
                ATraderApp.appContext.getString(R.string.financial_standing_intro_Tittle),
                ATraderApp.appContext.getString(R.string.financial_standing_intro_Description)
            )
            showIntroScreens(target, ::introScreenClicked)
        }
    }

    private fun introScreenClicked() {
        ATraderApp.prefs.push("SUMMARY_ICON_INTRO_SEEN", true)
    }

    /**
     * This is public and runs on every slider open, but it shows the header intro only until
     * introHeaderClicked sets HEADER_INTRO_SEEN.
     */
    fun showDrawerIntro() {
        if (!ATraderApp.prefs.pull("HEADER_INTRO_SEEN", false)) {
            val targetView: View = drawerManager.headerView
            val target = setIntroTargetsView(
                targetView,
                ATraderApp.appContext.getString(R.string.select_header_intro_Tittle),
                ATraderApp.appContext.getString(R.string.select_header_intro_Description)
            )
            showIntroScreens(target, ::introHeaderClicked)
        }
    }

    private fun introHeaderClicked() {
        ATraderApp.prefs.push("HEADER_INTRO_SEEN", true)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        AppConfig.setActivityModes(this)
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        summaryBinding = binding.summaryInclude


        // Blank defaults count as missing. On this path the method returns before setContentView,
        // so drawerManager, mainViewModel and inAppUpdate are never initialised.
        val username = ATraderApp.prefs.pull("username", "")
        val password = ATraderApp.prefs.pull("password", "")
        if (username.isEmpty() || password.isEmpty() || UnPwRepository.accountDetailsList.isEmpty()
        ) {
            openLogin()
            return
        }
        setContentView(binding.root)

        mainViewModel = ViewModelProvider(this)[MainActivityViewModel::class.java]
        fadeinAnim = AnimationUtils.loadAnimation(this, R.anim.fadein)
        toolBarText = binding.toolbarTitle
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        actionBarDrawerToggle = ActionBarDrawerToggle(
            this, binding.root, binding.toolbar, R.string.material_drawer_open,
            R.string.material_drawer_close
        )

        // DrawerManager must exist before setDrawer, setDrawerListener and fillSideMenuAccountList
        // run, because all of them use its headerView.
        drawerManager = DrawerManager(binding.slider, savedInstanceState, this)
        drawerManager.setDrawer()
        setBottomNav()
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, mQuotesFragment).commit()
        currentFragment = mQuotesFragment
        binding.ivSummaryIcon.setOnClickListener(this)
        binding.llSummary.setOnClickListener(this)
        // Selecting the quotes item keeps the bottom navigation in step with the fragment just
        // committed.
        binding.bottomNav.selectedItemId = R.id.item_quotes
        // isFirstRun defaults to true and is cleared before the biometric check. The offer
        // therefore appears at most once, and never appears if the device cannot authenticate on
        // that first run.
        if (ATraderApp.prefs.pull("isFirstRun", true)) {
            ATraderApp.prefs.push("isFirstRun", false)
            if (BiometricManager.from(applicationContext)
                    .canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
            ) {
                showBiometricAlert()
            }
        }
       
        showAfterLoginAlert()
        showRatingDialog()
        inAppUpdate = InAppUpdate(this)

        // Permission is requested when the user is not logged out or auto-login is on, and only
        // while pushPermissionAsked is still unset.
        if (!UserRepository.isLoggedOut() || ATraderApp.prefs.pull(
                "autoLogin",
                false
            )
        ) {
            if (!ATraderApp.prefs.pull("pushPermissionAsked", false)) {
                notificationPermission()

            }
        }
        // The summary intro appears only after the terms have been accepted.
        if( AppManager.getInstance().isTermsAccepted){
            showIntro()
        }
        setDrawerListener()  //show drawer Intro Screen on open
        // The change listener is registered before observing. observe(this) ties the observer to
        // this activity's lifecycle, so the side menu is refilled on each emission while the
        // activity is active.
        UnPwRepository.setUsernamePwChangeListener()
        UnPwRepository.usernamePwLiveData.observe(this) {
            fillSideMenuAccountList()
        }

        setupStickyScripts()
        // An hour (timeoutMillis) without interaction logs out; the timer calls back on its own
        // thread.
        (application as ATraderApp).registerSessionListener(object : LogoutListener {
            override fun onSessionLogout() = runOnUiThread { logOut() }
        })
        (application as ATraderApp).startUserSession()
        // The root is padded by the larger of the system-bar and display-cutout insets on each
        // side. The insets are returned unchanged, so they are not consumed.
        ViewCompat.setOnApplyWindowInsetsListener(binding.slider) { v, insets ->
            val systemBarsInsets = insets.getInsets(
                WindowInsetsCompat.Type.systemBars()
                        or WindowInsetsCompat.Type.displayCutout()
            )
            binding.root.setPadding(
                systemBarsInsets.left,
                systemBarsInsets.top,
                systemBarsInsets.right,
                systemBarsInsets.bottom
            )
            insets
        }

    }

    /**
     * Below Android 13 there is no runtime notification permission, so the flag is set straight
     * away. On 13 and later this method only launches the request and leaves the flag unset.
     */
    private fun notificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            ATraderApp.prefs.push("pushPermissionAsked", true)
        }
    }


    /**
     * Every result goes to inAppUpdate first. For REQUEST_INSTALL_PERMISSION, the APK is downloaded from the
     * current server's androidURL if package installs are now allowed; otherwise a toast is shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        inAppUpdate.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ATraderApp.REQUEST_INSTALL_PERMISSION) {
            if (packageManager.canRequestPackageInstalls()) {
                AppManager.getInstance()
                    .downloadAPK(ServersRepository.currentServer.androidURL)
            } else {
                // Handle the case where the user denied the permission
                Toast.makeText(this, "Permission denied. Cannot install the APK.", Toast.LENGTH_SHORT)
                    .show()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The header is cleared first, so each call rebuilds the profile list from scratch instead of
     * appending to it.
     */
    fun fillSideMenuAccountList() {

        drawerManager.headerView.clear()

        if (accountDetailsList.size > 0) {
            activeIndex = 0
            // If the current server has no company name, the name saved in preferences is used.
            var selectedServerName: String = ServersRepository.currentServer.companyName
            if (selectedServerName.isEmpty()) {
                selectedServerName = ATraderApp.prefs.pull("selectedServerName", "")
            }
            // The text is built as "name @ server" to match entries from getAccountNameServerList.
            // If no account has the logged-in id, a default User supplies the name.
            val userName: String =
                (UserRepository.accounts.findLast { it.id == AppManager.getInstance().loggedInUserId }
                    ?: User()).userName + " @ " + selectedServerName
            for (i in accountDetailsList.indices) {
                val profile = ProfileDrawerItem()
                // If the lookup by id returns null, the profile is still added with its
                // identifier, but without name text, description or icon.
                val accountDetails = UnPwRepository.getAccountDetailsFromID(accountDetailsList[i].id)
                if (accountDetails != null) {
                    profile.nameText = accountDetails.accountString
                    profile.descriptionText = (
                        accountDetails.name + " - " +
                                accountDetails.server
                    )
                    // When a saved server has no logo name, the bundled small logo is used;
                    // otherwise the logo name is appended to the logo URL path.
                    val iconUrl =
                        ServersRepository.instance.getServerByName(accountDetails.server).companyLogo
                    if (iconUrl.isEmpty()) {
                        profile.iconRes = R.drawable.ic_logo_small
                    } else profile.iconUrl = "https://logos.example/serials/mobilelogos/$iconUrl"
                }
                profile.isNameShown = true
                profile.identifier = i.toLong()
                drawerManager.headerView.addProfile(profile, i)

                //Add everything in the list, mark the logged-in account as active
                if (accountDetailsList[i].name + " @ " + accountDetailsList[i].server == UnPwRepository.loggedInUserName) {
                    activeIndex = i.toLong()
                }
            }
            // With auto-login on, the matched profile is activated without further checks.
            // Otherwise, if the logged-in account is missing from the saved list, the header is
            // cleared again and shows only the current user.
            if (ATraderApp.prefs.pull("autoLogin", false)) {
                drawerManager.headerView.setActiveProfile(activeIndex, false)
            } else if (!UnPwRepository.accountNameServerList.contains(userName)) {
                drawerManager.headerView.clear()
                addLoggedInProfileToMenu()
                return
            } else {
                drawerManager.headerView.setActiveProfile(activeIndex, false)
            }
        } else {
            //need to show the username logged in name
            addLoggedInProfileToMenu()
        }

    }

    /**
     * Fills the header's current-profile views directly instead of adding a profile item. If the
     * logged-in id is not in the accounts list, the user from currentUser() is shown.
     */
    fun addLoggedInProfileToMenu() {
        var selectedServerName: String = ServersRepository.currentServer.companyName
        if (selectedServerName.isEmpty()) {
            selectedServerName = ATraderApp.prefs.pull("selectedServerName", "")
        }
        val loggedUser =
            (UserRepository.accounts.findLast { it.id == AppManager.getInstance().loggedInUserId }
                ?: AppManager.getInstance().currentUser())
        // The email line shows "username - server" and the name line shows the account string.
        drawerManager.headerView.currentProfileEmail
            .setText(loggedUser.userName + " - " + selectedServerName)
        drawerManager.headerView.currentProfileName.text = loggedUser.accountString()
        val iconUrl = ServersRepository.currentServer.companyLogo
        Log.e(
            "userNamesAdapter",
            "iconUrl https://logos.example/serials/mobilelogos/$iconUrl"
        )
        // An empty company logo falls back to the bundled small logo; otherwise Glide loads the
        // logo image into the header's profile view.
        if (iconUrl.isEmpty()) {
            drawerManager.headerView.currentProfileView.setImageResource(R.drawable.ic_logo_small)
        } else {
            Glide.with(applicationContext)
                .load("https://logos.example/serials/mobilelogos/$iconUrl")
                .into(drawerManager.headerView.currentProfileView)
        }
    }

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
            var username = UserRepository.accounts.firstOrNull()?.userName
            var accountID = UserRepository.accounts.firstOrNull()?.accountId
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
            var username = UserRepository.accounts.firstOrNull()?.userName
            var accountID = UserRepository.accounts.firstOrNull()?.accountId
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
            setSelectionPosition(Constants.NAV_ID_SUPPORT)
        }
    }

    fun openDeposit() {
        if(ServersRepository.currentServer.isExternalDepositURL) {
            var externalURL = ServersRepository.currentServer.onlineDepositURL
            var username = UserRepository.accounts.firstOrNull()?.userName
            var accountID = UserRepository.accounts.firstOrNull()?.accountId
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
            setSelectionPosition(Constants.NAV_ID_DEPOSIT, true)
        }
    }

    /*
     * Hosts the trading app's main screen: it swaps content fragments into one container from two
     * bottom navigation bars and from withdraw and deposit entry points, and keeps the account summary
     * and mail badge in step with server notifications. onResume registers named NotificationService
     * observers and onPause removes them, so their callbacks only run while the screen is in front.
     * Each observer only forwards work to the UI thread. onStop unsubscribes JedisClient and stops the
     * heartbeat, but only when AppManager reports the app is going to the background.
     */

    fun openWithdrawRequest() {
        setSelectionPosition(Constants.NAV_ID_CASH, true)
        // showSearch is computed from selectedPosition before this screen's setSelectionPosition
        // call, so it reflects the screen being left.
        addOrReplaceFragment(mCashRequestFragment, currentFragment, true, shouldHide = selectedPosition == Constants.NAV_ID_CHART, R.id.container)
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
            val withdrawUrl = ServersRepository.currentServer.onlineWithdrawURL
            // One trailing slash is dropped so the query starts right after the path. A base
            // ending in "/w/" becomes ".../w?username=u&id=a".
            val builder = StringBuilder(withdrawUrl.dropLast(if (withdrawUrl.endsWith("/")) 1 else 0))
            // username and id are the first account's, and an empty string when there are no
            // accounts.
            builder.append("?username=").append(UserRepository.accounts.firstOrNull()?.userName ?: "")
            builder.append("&id=").append(UserRepository.accounts.firstOrNull()?.accountId ?: "")
            var url = builder.toString()
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://$url"
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
        else {
            addOrReplaceFragment(mWithdrawFragment, currentFragment, true, selectedPosition == Constants.NAV_ID_CHART, R.id.container)
            currentFragment = mWithdrawFragment
            binding.bottomNav.selectedItemId = R.id.item_summary
            setSelectionPosition(Constants.NAV_ID_WITHDRAW, true)
        }
    }

    private fun setBottomNav(selectedPositionIfAny: Int? = 0) {
        // A case-insensitive match of the stored username with a name in quotesOnlyUsers. On a
        // match, the reduced quotes bar is shown and the full bar and summary icon are hidden.
        if (ServersRepository.currentServer.isQuotesOnlyUser(
                ATraderApp.prefs.pull(
                    "username",
                    ""
                ))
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
                    setSelectionPosition(Constants.NAV_ID_QUOTES)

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
                    setSelectionPosition(Constants.NAV_ID_NETDEALS)
                }
                R.id.item_deals -> {
                    addOrReplaceFragment(mTradeFragment, currentFragment, true, selectedPosition == Constants.NAV_ID_CHART, R.id.container)
                    currentFragment = mTradeFragment
                    setSelectionPosition(Constants.NAV_ID_DEALS)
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
                    setSelectionPosition(Constants.NAV_ID_QUOTES)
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
                    addOrReplaceFragment(mEconomicCalFragment, currentFragment, true,shouldHide = selectedPosition == Constants.NAV_ID_CHART, R.id.container)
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
        if (!isVersionChecked) {
            AppManager.instance.checkIfUpdateAvailable()
            isVersionChecked = true
        }

        checkLogin()
        // Each topic string here has a matching removeObserver in onPause with the same observer
        // instance, so registrations do not pile up across resumes.
        NotificationService.instance.addObserver("com.lanredor.arktrader.GetFS", getFSObserver)
        NotificationService.instance.addObserver("com.lanredor.arktrader.GetAccountNotifications", getAccountsObserver)
        NotificationService.instance.addObserver("com.lanredor.arktrader.GetAllMails", updateMailObserver)
        NotificationService.instance.addObserver("com.lanredor.arktrader.GetAllSymbols", getSymbolsObserver)
        NotificationService.instance.addObserver("com.lanredor.arktrader.GetOpenPositions", getPositionsObserver)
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

    // Each touch or key restarts the session countdown.
    override fun onUserInteraction() {
        super.onUserInteraction()
        (application as ATraderApp).onUserInteracted()
    }

    override fun onPause() {
        super.onPause()
        // isApplicationSentToBackground separates a real backgrounding from a pause caused by
        // another activity of this app.
        if (isApplicationSentToBackground(this)) {
            isInBackground = true
        }

        NotificationService.instance.removeObserver("com.lanredor.arktrader.GetFS", getFSObserver)
        NotificationService.instance.removeObserver("com.lanredor.arktrader.GetAccountNotifications", getAccountsObserver)
        NotificationService.instance.removeObserver("com.lanredor.arktrader.GetAllSymbols", getSymbolsObserver)
        NotificationService.instance.removeObserver("com.lanredor.arktrader.GetAllMails", updateMailObserver)
        NotificationService.instance.removeObserver("com.lanredor.arktrader.GetOpenPositions", getPositionsObserver)

    }
    override fun onDestroy() {
        super.onDestroy()
        // Avoids UninitializedPropertyAccessException when inAppUpdate was never assigned.
        if (this::inAppUpdate.isInitialized)
            inAppUpdate.onDestroy()
    }
    override fun onStop() {
        super.onStop()
        // The Redis subscription and heartbeat stop only when AppManager's goToBackground flag is
        // set; otherwise they keep running while stopped.
        if (AppManager.instance.goToBackground) {
            JedisClient.unSubscribe()
            UserRepository.stopHeartBeat()
        }
    }

    /*
     * Hosts the main trading screen and decides on resume whether the saved session can be reused.
     * When the app returns from the background, a heartbeat is sent. If it succeeds, the live
     * connection and symbols are restored; if not, the app silently logs in again or shows the login
     * screen. A failed silent login walks through the current server's balance servers, retrying login
     * on each, before reporting the error. The class also shows public and private news banners and
     * schedules a delayed disconnect task.
     */

    private fun checkLogin() {
        Log.e("checkLogin", "checkLogin: performing")
        val appManager = AppManager.instance
        // The flag is cleared at once, so only the first check after returning from the background
        // re-validates the session. Later calls go straight to openSavedScreen.
        if (appManager.comeFromBackground) {
            appManager.comeFromBackground = false
            if (!ATraderApp.firstScreenLaunched)
                showProgressHUD()
            CoroutineScope(Dispatchers.IO).launch {
                // The heartbeat runs in a job of its own, so any exception it throws surfaces only
                // at await and is caught below, which sends the user to LoginActivity.
                val connectHeart = async(SupervisorJob()) { ATraderApp.sendHeartBeat() }
                try {
                    val result = connectHeart.await()

                    if (result == true) {
                        JedisClient.run()
                        SymbolsRepository.getSymbols(symbolsCallback(this@MainActivity), callFromObserver = false, callFromSetupData = false, null)
                    } else {
                        // Silent login is tried only when auto-login is on and either the app is
                        // not a dedicated build or the selected server has a dedicated mobile
                        // flag. Otherwise the login screen is shown.
                        if (ATraderApp.prefs.pull("autoLogin", false) && (ATraderApp.prefs.pull("SELECTED_SERVER_HAS_DEDICATED_MOBILE", false) || !ATraderApp.isDedicatedApp)) {
                            UtilsGeneral.firebaseLog("startHeartBeat failed + performLogin called")
                            performLogin()
                        } else {
                            hideProgressHUD()
                            Log.d("Login", "opened login5 !")
                            Log.d("AUTOLOGIN", ATraderApp.prefs.pull("autoLogin", false).toString())
                            Log.d("DEDICATED", ATraderApp.isDedicatedApp.toString())
                            Log.d("HASDEDICATED", ServersRepository.currentServer.hasDedicatedMobile.toString())
                            openLogin()
                        }
                    }
                } catch (error: Exception) {
                    Log.d("Heart", "$error handled !")
                    openActivityWithFinish(LoginActivity::class.java, true)
                }
            }
        } else {
           openSavedScreen()
        }
    }

    private fun isApplicationSentToBackground(context: Context): Boolean {
        val am = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Only the single top task is requested. The app counts as backgrounded when that task's
        // top activity belongs to another package.
        val runningTasks: List<ActivityManager.RunningTaskInfo> = am.getRunningTasks(1)
        if (!runningTasks.isEmpty()) {
            val topActivity: ComponentName? = runningTasks.firstOrNull()?.topActivity
            if (topActivity?.getPackageName() != context.packageName) {
                return true
            }
        }
        return false
    }

    private fun initNews() {
        binding.llNews.visibility = View.GONE
        binding.tvPubNews.visibility = View.GONE
        binding.tvPrivateNews.visibility = View.GONE
        binding.newsDivider.visibility = View.GONE
        mediumAnimationDuration = resources.getInteger(android.R.integer.config_mediumAnimTime)
        mainViewModel.publicNews.observe(this, androidx.lifecycle.Observer {
            if (it is ResponseData.Success) {
                // Empty news text hides the public banner and the divider instead of showing a
                // header with no body.
                if (it.data?.length!! > 0) {
                    binding.tvPubNews.text = UtilsGeneral.replaceString(String.format("%s   %s", getString(R.string.public_news_head), it.data))
                    binding.tvPubNews.visibility = View.VISIBLE
                    binding.tvPubNews.isSelected = true
                    showNewsSection(binding.llNews)
                } else {
                    binding.tvPubNews.visibility = View.GONE
                    binding.newsDivider.visibility = View.GONE
                }
            } else if (it is ResponseData.Error) {
                binding.tvPubNews.visibility = View.GONE
                binding.newsDivider.visibility = View.GONE
            }
        })
        mainViewModel.privateNews.observe(this, androidx.lifecycle.Observer {
            if (it is ResponseData.Success) {
                if (it.data?.length!! > 0) {
                    binding.tvPrivateNews.text = UtilsGeneral.replaceString(UtilsGeneral.replaceString(String.format("%s   %s", getString(R.string.private_news_head), it.data)))
                    binding.tvPrivateNews.visibility = View.VISIBLE
                    binding.tvPrivateNews.isSelected = true
                    showNewsSection(binding.llNews)
                    // The divider appears only when both banners are visible, because it separates
                    // them.
                    if (binding.tvPubNews.visibility == View.VISIBLE) {
                        binding.newsDivider.visibility = View.VISIBLE
                    } else {
                        binding.newsDivider.visibility = View.GONE
                    }
                } else {
                    binding.tvPrivateNews.visibility = View.GONE
                    binding.newsDivider.visibility = View.GONE
                }
            } else if (it is ResponseData.Error) {
                binding.tvPrivateNews.visibility = View.GONE
                binding.newsDivider.visibility = View.GONE
            }
        })
    }

    private fun showNewsSection(view: View) {
        // Alpha is reset to 0 before the view becomes visible, so every call fades the section in
        // from transparent.
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate()
                .alpha(1f)
                .setDuration(mediumAnimationDuration.toLong())
                .setListener(null)
    }

    private fun scheduleDisconnectTask() {
        val handler = Handler()
        // A new Timer is created on each call because a cancelled Timer cannot accept new tasks.
        // The task runs once, 5000 ms later.
        disconTimer = Timer()
        val scheduledTask: TimerTask = disconnectTask(handler, this)
        disconTimer.schedule(scheduledTask, 5000)
    }

    fun performLogin(isSwitchClient: Boolean = false) {
        val userName = ATraderApp.prefs.pull("username","")
        val password = ATraderApp.prefs.pull("password","")
        // With either stored credential missing, no login request is made.
        if(userName.isEmpty() || password.isEmpty()){
            openLogin()
        }else if (isSwitchClient || (!ATraderApp.prefs.pull("isBiometricEnabled",false) && ATraderApp.prefs.pull("autoLogin",false))) {
            UserRepository.login(userName, password, object : RequestCallBack {
                override fun onSuccess(message: String) {
                    ATraderApp.performLogin = true
                    // findLast keeps the last account whose id matches the logged-in user. If none
                    // matches, the current user is used for the stored credentials.
                    var user = UserRepository.accounts.findLast {
                        it.id == AppManager.instance.loggedInUserId
                    }
                    updateUnPw(user ?: AppManager.instance.currentUser())
                    if (isSwitchClient) {
                        // Switching client restarts this activity without animation. The old
                        // instance is finished 100 ms later, after the new one has been started.
                        val intent = Intent(this@MainActivity, MainActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        startActivity(intent)
                        Handler(Looper.getMainLooper()).postDelayed({
                            finish()
                        }, 100)
                    } else {
                        // The order matters here: the drawer, quotes, dialogs and selected account
                        // are rebuilt for the new session before the saved screen is reopened.
                        drawerManager.setDrawer()
                        quotesRefresh()
                        mQuotesFragment.refreshQuotesTabs(true)
                        showTermsDialog()
                        showForceChangePwAlert()
                        selectAccount(AppManager.instance.currentUser())
                        mSettingsFragment.setProfileMenuVisibility()
                        openSavedScreen()
                    }
                }

                override fun onFailure(error: Throwable) {
                    // The flag makes the balance servers get deselected only on the first failure.
                    // Later failures therefore keep the selection that switchToBalanceServer
                    // advanced.
                    if (!balanceServersReset) {
                        ServersRepository.currentServer.balanceServers?.let {
                            it.forEach {
                                it.selected = false
                            }
                        }
                        balanceServersReset = true
                    }
                    // The error is shown only when no further balance server is tried. Otherwise
                    // switchToBalanceServer has already started a new login.
                    if (!switchToBalanceServer()) {
                        AppManager.instance.showError(error, null)
                        openLogin()
                        hideProgressHUD()
                    }
                }
            })
        }else{
            openLogin()
        }
    }

    private fun openSavedScreen(){

        // Posting to the slider runs the block on the UI thread after pending layout work, which
        // suits this method being called from the IO coroutine in checkLogin.
        binding.slider.post {
            // Only the first resume after a start (or an account switch) reopens the saved screen.
            if (!ATraderApp.firstScreenLaunched) {
                drawerManager.openSavedScreen()
                hideProgressHUD()
                ATraderApp.firstScreenLaunched = true
            } else {
                hideProgressHUD()
            }
        }
    }

    /**
     * Returns true when it has started another login attempt. Example with three balance servers:
     * none selected, so the first is selected and login is retried. On failure, the first is
     * deselected, the second is selected and login is retried. On the next failure, the second is
     * selected but the first is not, so selectedIndex stays -1 and false is returned.
     */
    private fun switchToBalanceServer(): Boolean {
        if (ServersRepository.currentServer.balanceServers != null && !ServersRepository.currentServer.balanceServers.isNullOrEmpty()) {
            ServersRepository.currentServer.balanceServers?.let {
                if (it.any { server -> server.selected }) {
                    var selectedIndex: Int = -1
                    // Only the first balance server is checked for the current selection
                    ServersRepository.currentServer.balanceServers?.firstOrNull()?.let { server ->
                        if (server.selected) {
                            server.selected = false
                            selectedIndex = 0
                        }
                    }
                    if (selectedIndex != -1) {
                        // With one balance server the size test fails, so no next server exists
                        // and the caller reports the error.
                        if (ServersRepository.currentServer.balanceServers!!.size - 1 > 0) {
                            ServersRepository.currentServer.balanceServers!![selectedIndex + 1].selected = true
                            // The modified server is saved as current before login is retried, so
                            // the retry uses the new selection.
                            ServersRepository.instance.setCurrentServer(ServersRepository.currentServer)
                            performLogin()
                            return true
                        } else {
                            return false
                        }
                    }
                    return false
                }else{
                    ServersRepository.currentServer.balanceServers?.firstOrNull()?.selected = true
                    ServersRepository.instance.setCurrentServer(ServersRepository.currentServer)
                    performLogin()
                    return true
                }
            }
        }
        return false
    }

    private fun updateUnPw(user:User){
        // Credentials are updated on the main dispatcher because the login callback's thread is
        // not fixed by this class.
        CoroutineScope(Dispatchers.Main).launch {
            updateCredentials(user)
        }
    }

    fun quotesRefresh() {
        mQuotesFragment.refreshSymbols()
    }

    /*
     * Drives the main screen's action bar. It inflates many menu resources into one menu, using the
     * night variants when the stored "is_night_mode" preference is set, and caches the items it needs
     * in lateinit fields. It then routes item taps to the quotes, history, trade and chart fragments
     * supplied by the base class. onCreateOptionsMenu must run before onOptionsItemSelected or
     * getHistoryFilter, because both read those cached items. actionBarDrawerToggle must be assigned
     * before onPostCreate, or the lateinit access throws.
     */

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // All resources go into the same menu, so items for every screen exist at once;
        // setMenuItemsVisible at the end adjusts which of them show.
        menuInflater.inflate(R.menu.menu_chart, menu)

        menuInflater.inflate(R.menu.menu_history_type, menu)


        // The preference defaults to false, so an unset value gives the day resources. Both
        // branches inflate the same chart_frag and custom_time menus.
        if (ATraderApp.prefs.pull("is_night_mode", false)) {
            menuInflater.inflate(R.menu.menu_history_filter_night, menu)
            menuInflater.inflate(R.menu.menu_quotes_night, menu)
            menuInflater.inflate(R.menu.menu_write_mail_night, menu)
            menuInflater.inflate(R.menu.menu_sort_night, menu)
            menuInflater.inflate(R.menu.menu_add_night, menu)
            menuInflater.inflate(R.menu.menu_cart_night, menu)
            menuInflater.inflate(R.menu.menu_chart_frag, menu)
            menuInflater.inflate(R.menu.menu_custom_time, menu)
        } else {
            menuInflater.inflate(R.menu.menu_history_filter, menu)
            menuInflater.inflate(R.menu.menu_quotes, menu)
            menuInflater.inflate(R.menu.menu_write_mail, menu)
            menuInflater.inflate(R.menu.menu_sort, menu)
            menuInflater.inflate(R.menu.menu_add, menu)
            menuInflater.inflate(R.menu.menu_cart, menu)
            menuInflater.inflate(R.menu.menu_chart_frag, menu)
            menuInflater.inflate(R.menu.menu_custom_time, menu)
        }


        mMenu = menu


        // Every id looked up here must exist in one of the inflated resources. findItem returns
        // null for a missing id, and assigning null to these non-null fields throws.
        menuAdd = menu.findItem(R.id.add_symbol)
        menuEdit = menu.findItem(R.id.edit)
        menuFavor = menu.findItem(R.id.favFilter)
        done = menu.findItem(R.id.done)
        checkAll = menu.findItem(R.id.checkAll)
        uncheckAll = menu.findItem(R.id.uncheckAll)

        mMenuOptions = menu
        // The quotes fragment receives the same menu object, so it can change these items itself.
        mQuotesFragment.setMenu(menu)

        writeMailItem = menu.findItem(R.id.write_mail)
        addMenuItem = menu.findItem(R.id.add_item)
        cartItem = menu.findItem(R.id.cart_item)
        oneClickTradingItem = menu.findItem(R.id.oneClickTrading)
        oneClickTradingItem_Clicked = menu.findItem(R.id.oneClickTrading_clicked)
        typeMenuItem = menu.findItem(R.id.item_type)
        scriptMenuItem = menu.findItem(R.id.item_script_filter)
        sortNameItem = menu.findItem(R.id.sort_name)
        sortTimeItem = menu.findItem(R.id.sort_time)
        customTimeItem = menu.findItem(R.id.custom_time)

        filterItem = menu.findItem((R.id.menu_filter))
        // Taps on an action view's button do not reach onOptionsItemSelected, so the button
        // forwards them to the history fragment with the whole action view. If the item has no
        // action view, or the view has no such button, no listener is set.
        filterItem.actionView?.findViewById<View>(R.id.btn_history_filter)?.setOnClickListener {
            filterItem.actionView?.let {
                mHistoryFragment.clickFilter(it)
            }
        }

        customTimeItem.actionView?.findViewById<View>(R.id.btn_history_period)
            ?.setOnClickListener {
                customTimeItem.actionView?.let {
                    mHistoryFragment.clickHistoryPeriod(it)
                }
            }

        // Runs only after every cached item has been assigned above.
        setMenuItemsVisible()
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Returns the filter button inside the action view, or null if either is missing. It throws if
     * called before onCreateOptionsMenu has assigned filterItem.
     */
    fun getHistoryFilter():View?{
            return filterItem.actionView?.findViewById<View>(R.id.btn_history_filter)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Called after the activity's restore step so the drawer indicator matches the drawer's
        // restored open or closed state.
        actionBarDrawerToggle.syncState()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The drawer toggle gets the first chance at every item, so a tap on the home indicator
        // opens or closes the drawer and goes no further.
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true
        }

        when (item.itemId) {
            R.id.edit -> {
                isQuotesEditing = true
                mQuotesFragment.setEditing()
            }
            R.id.done -> {
                isQuotesEditing = false
                mQuotesFragment.setEditing()
            }
            R.id.favFilter -> {
                // When the favourites list is already shown, only the icon is restored before
                // toggling. Otherwise the user's watchlist must be non-empty first. setFavList
                // runs in both cases.
                val isFavList = mQuotesFragment.isFavList()
                if (isFavList) {
                    if (ATraderApp.prefs.pull("is_night_mode", false)) {
                        menuFavor.setIcon(R.drawable.ic_favor_white)
                    } else {
                        menuFavor.setIcon(R.drawable.ic_favor)
                    }
                }
                else {
                    // An empty user id leaves no key to read a watchlist from. Returning true
                    // consumes the tap without toggling the list.
                    if (AppManager.instance.loggedInUserId.isEmpty()) {
                        Toast.makeText(
                            this,
                            "Please Add Symbols To Watchlist.",
                            Toast.LENGTH_SHORT
                        ).show()
                        return true
                    }
                    // Watchlist symbols are stored per user as a "|"-separated string
                    var symbolList = ATraderApp.prefs.pull(
                        AppManager.instance.loggedInUserId,
                        ""
                    )
                    // Splitting "" yields one empty element, so the clear below is what makes an
                    // empty string count as no symbols. For example, "" gives [""], which is
                    // cleared to an empty list and shows the toast, while "A|B" gives two entries
                    // and the toggle proceeds.
                    var favArray = symbolList.split("|").toMutableList()
                    if (symbolList == "")
                        favArray.clear()

                    if (favArray.isEmpty()) {
                        Toast.makeText(
                            this,
                            "Please Add Symbols To Watchlist.",
                            Toast.LENGTH_SHORT
                        ).show()
                        return true
                    }

                    menuFavor.setIcon(R.drawable.ic_un_favor)
                }
                mQuotesFragment.setFavList()
            }
            R.id.add_symbol -> openActivity(AddSymbolActivity::class.java, null)
            R.id.add_item -> {
                // If selectedPosition matches none of these screens, nothing opens, but the tap is
                // still reported as handled.
                if (selectedPosition == Constants.NAV_ID_ALERT)
                    openActivity(AddAlertActivity::class.java, null)
                else if (selectedPosition == Constants.NAV_ID_CASH)
                    openActivity(AddCashRequestActivity::class.java, null)
                else if (selectedPosition == Constants.NAV_ID_DEPOSIT_REQUEST)
                    openActivity(AddDepositRequestActivity::class.java, null)
                else if (selectedPosition == Constants.NAV_ID_LOAN)
                    openActivity(AddLoanActivity::class.java, null)
            }
            R.id.cart_item -> {
                showEsoukCart()
                return true
            }

            R.id.checkAll -> {
                mQuotesFragment.setCheckBoxesVal(true)
            }
            R.id.uncheckAll -> {
                mQuotesFragment.setCheckBoxesVal(false)
            }
            R.id.write_mail -> {
                val intent = Intent(this, MailComposerActivity::class.java)
                // Empty subject and recipient extras open the composer blank.
                intent.putExtra("MailSubject", "")
                intent.putExtra("MailTo", "")
                startActivity(intent)
            }
            R.id.menu_filter -> {
                // The filter item does not filter anything here; it only reveals the script and
                // type items.
                scriptMenuItem.isVisible = true
                typeMenuItem.isVisible = true
            }
            R.id.oneClickTrading -> {
                // The two one-click items act as a toggle: exactly one is visible, and the chart
                // fragment is told the new state.
                mChartViewFragment.setOneClickTradingMenuVisible(true)
                oneClickTradingItem_Clicked.isVisible = true
                oneClickTradingItem.isVisible = false
            }
            R.id.oneClickTrading_clicked -> {
                mChartViewFragment.setOneClickTradingMenuVisible(false)
                oneClickTradingItem.isVisible = true
                oneClickTradingItem_Clicked.isVisible = false
            }
            R.id.sort_name -> {
                // The sort choice is persisted, so the refreshed list reads it from preferences.
                // The deals list is refreshed on the deals screen and the history adapter
                // everywhere else.
                ATraderApp.prefs.push("isSortByName", true)
                if (selectedPosition == Constants.NAV_ID_DEALS) {
                    mTradeFragment.refreshDeals()
                } else {
                    mHistoryFragment.setAdapterData()
                }

                // The items are swapped so that the visible one always offers the order not
                // currently in use.
                sortTimeItem.isVisible = true
                sortNameItem.isVisible = false
            }
            R.id.sort_time -> {
                ATraderApp.prefs.push("isSortByName", false)
                if (selectedPosition == Constants.NAV_ID_DEALS) {
                    mTradeFragment.refreshDeals()
                } else {
                    mHistoryFragment.setAdapterData()
                }

                sortTimeItem.isVisible = false
                sortNameItem.isVisible = true
            }


            else -> return super.onOptionsItemSelected(item)

        }
        // Every matched id reports the tap as handled. Unmatched ids already returned the base
        // class result.
        return true

    }

    /*
     * Main trading screen activity that handles back presses, shows the toolbar menu items for the
     * selected navigation screen, keeps the cart badge count current and saves drawer state.
     * setMenuItemsVisible first hides every cached menu item, then shows a subset chosen by
     * selectedPosition and isQuotesEditing, reading symbols, servers, cart items and preferences. Back
     * presses go through numberOfBackPresses, which a timer resets: the first plain press opens the
     * drawer and arms a three-second exit window, and a second press in that window logs out and ends
     * the process. The menu item fields must be assigned before any visibility update runs.
     */

    /**
     * Checks the cart view first, then an open drawer, and only then arms the exit. For example, a
     * press at 0 s opens the drawer and a press at 2 s exits, but a press at 4 s finds the counter
     * reset and just closes the drawer.
     */
    override fun onBackPressed() {
        if (numberOfBackPresses == 0){
            if (AppManager.instance.isCartView) {
                switchToEsouk()
                // On leaving the cart view, restores the hamburger indicator and unlocks the
                // drawer, then returns without touching the exit counter.
                actionBarDrawerToggle.isDrawerIndicatorEnabled = true
                binding.slider.drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                return
            } else if (binding.slider.drawerLayout!!.isDrawerOpen(GravityCompat.START)) {
                binding.slider.drawerLayout?.close()
            } else {
                binding.slider.drawerLayout?.open()
                numberOfBackPresses = 1
                // A second back press within three seconds exits the app
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        // Runs on the Timer's own thread after 3000 ms, closing the exit window.
                        numberOfBackPresses = 0
                    }
                }, 3000L)
                Toast.makeText(ATraderApp.appContext, R.string.back_pressed, Toast.LENGTH_SHORT).show()
            }
        } else {
            // Exit order: play the logout sound, mark the user logged out, drop the subscription,
            // finish every activity in the task, then stop the process.
            SoundManager.instance!!.playSound(this, "logout")
            UserRepository.setLoggedOut(true)
            JedisClient.unSubscribe()
            finishAffinity()
            System.exit(0)
        }
    }



    /**
     * Does nothing until the menu items exist; call it again whenever selectedPosition or
     * isQuotesEditing changes.
     */
    private fun setMenuItemsVisible() {
        if (::menuEdit.isInitialized) {
            // Hide every item, then show the ones for the selected screen
            oneClickTradingItem.isVisible = false
            oneClickTradingItem_Clicked.isVisible = false
            cartItem.isVisible = false
            menuEdit.isVisible = false
            menuAdd.isVisible = false
            menuFavor.isVisible = false
            writeMailItem.isVisible = false
            sortNameItem.isVisible = false
            sortTimeItem.isVisible = false
            customTimeItem.isVisible = false
            filterItem.isVisible = false
            addMenuItem.isVisible = false
            scriptMenuItem.isVisible = false
            typeMenuItem.isVisible = false
            done.isVisible = false
            checkAll.isVisible = false
            uncheckAll.isVisible = false
            when (selectedPosition) {
                Constants.NAV_ID_QUOTES -> {
                    if (isQuotesEditing) {
                        done.isVisible = true
                        checkAll.isVisible = true
                        uncheckAll.isVisible = true
                    } else {
                        menuEdit.isVisible = true
                        menuAdd.isVisible = true
                        menuFavor.isVisible = true
                    }

                    // Favourites stay hidden with five or fewer symbols of currency type 1
                    if (SymbolsRepository.symbolsList.filter {
                            it.currencyTypeId == 1
                        }.size <= 5) {
                        menuFavor.isVisible = false
                    }
                }
                Constants.NAV_ID_DEALS -> {
                    // Shows only the sort option that is not in use: with sort-by-name stored as
                    // true, the sort-by-time item appears.
                    if (ATraderApp.prefs.pull("isSortByName", false)) {
                        sortNameItem.isVisible = false
                        sortTimeItem.isVisible = true
                    } else {
                        sortNameItem.isVisible = true
                        sortTimeItem.isVisible = false
                    }
                }
                Constants.NAV_ID_ALERT, Constants.NAV_ID_LOAN, Constants.NAV_ID_CASH, Constants.NAV_ID_DEPOSIT, Constants.NAV_ID_DEPOSIT_REQUEST -> {
                    addMenuItem.isVisible = true
                }
                Constants.NAV_ID_HISTORY -> {
                    filterItem.isVisible = true
                    customTimeItem.isVisible = true
                    if (ATraderApp.prefs.pull("isSortByName", false)) {
                        sortNameItem.isVisible = false
                        sortTimeItem.isVisible = true

                    } else {
                        sortNameItem.isVisible = true
                        sortTimeItem.isVisible = false
                    }
                }
                Constants.NAV_ID_MAILS -> {
                    writeMailItem.isVisible = true
                }
                // Chart trading items stay hidden if the server hides chart trading or the stored
                // username is found in quotesOnlyUsers with ignoreCase set.
                Constants.NAV_ID_CHART -> if (ServersRepository.currentServer.hideChartTrading || ServersRepository.currentServer.isQuotesOnlyUser(
                        ATraderApp.prefs.pull("username", ""))) {
                    oneClickTradingItem.isVisible = false
                    oneClickTradingItem_Clicked.isVisible = false
                } else {
                    // The stored flag defaults to true, which shows the clicked variant of the
                    // one-click item.
                    if (ATraderApp.prefs.pull("CHART_TRADE_SHOW_HIDE", true)) {
                        oneClickTradingItem_Clicked.isVisible = true
                        oneClickTradingItem.isVisible = false
                    } else {
                        oneClickTradingItem.isVisible = true
                        oneClickTradingItem_Clicked.isVisible = false
                    }
                }
                Constants.NAV_ID_SOUK -> {
                    cartItem.isVisible = true
                    // A new badge is built on every refresh and attached at cart_item, with its
                    // number equal to the current cart item count.
                    badge = BadgeDrawable.create(binding.toolbar.context)
                    badge.backgroundColor = Color.RED
                    badge.setNumber(SoukItemRepository.getCartItems().size)
                    BadgeUtils.attachBadgeDrawable(
                        badge,
                        binding.toolbar,
                        R.id.cart_item
                    )
                }
                else -> {
                }
            }
        }
    }

     /**
      * Same badge code as the souk branch, so the count can be refreshed after the cart changes
      * without rebuilding the menu.
      */
     fun updateCartBadge() {
         badge = BadgeDrawable.create(binding.toolbar.context)
         badge.backgroundColor = Color.RED
         badge.setNumber(SoukItemRepository.getCartItems().size)
         BadgeUtils.attachBadgeDrawable(
             badge,
             binding.toolbar,
             R.id.cart_item
         )
     }

    /**
     * Passes the bundle through the slider and then the header view, each returning the bundle for
     * the next step, before handing it to the superclass.
     */
    override fun onSaveInstanceState(_outState: Bundle) {
        var outState = binding.slider.saveInstanceState(_outState)
        outState = drawerManager.headerView.saveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    /*
     * Shows or hides the account-summary strip at the bottom of the main screen, driven by stored
     * preference flags. A tap on the summary icon or on the summary bar flips a stored boolean and
     * then calls showHideSummaryBottom. That method reads every flag back and sets the strip's
     * visibility, the icon drawable and the bottom-nav colour, so the preferences, not the current
     * view state, decide the layout. summaryBinding must be assigned before the first redraw that gets
     * past the physical-account check.
     */

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_summary_icon -> {
                // Reads with default true and stores the negation, so the first tap on fresh
                // preferences stores false and hides the strip.
                ATraderApp.prefs.push(
                    "isSummaryShowed",
                    !ATraderApp.prefs.pull("isSummaryShowed", true)
                )
                showHideSummaryBottom()
            }

            R.id.ll_summary -> {
                // The expanded flag is flipped before the physical check, so physical users still
                // change the stored value even though no redraw follows.
                ATraderApp.prefs.push(
                    "isSummaryExpanded",
                    !ATraderApp.prefs.pull("isSummaryExpanded", true)
                )

                // Checks the user object here, as showHideSummaryBottom and fillAccountSummary do.
                if (AppManager.getInstance().currentUser().isPhysical) {
                    return
                }
                showHideSummaryBottom()
            }
        }
    }

    private fun showHideSummaryBottom() {
        val prefs: KsPrefs = ATraderApp.prefs
        val isSummaryShown = prefs.pull("isSummaryShowed", true)
        // Even with the strip switched on, a username listed in quotesOnlyUsers, compared ignoring
        // case, keeps it GONE.
        if (isSummaryShown) {
            // Quotes-only users never see the summary bar
            if (ServersRepository.currentServer.isQuotesOnlyUser(
                    prefs.pull(
                        "username",
                        ""
                    ))
            ) {
                binding.llSummary.visibility = View.GONE
            } else {
                binding.llSummary.visibility = View.VISIBLE
            }
            if (prefs.pull("is_night_mode", false)) {
                binding.ivSummaryIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_summary_dark
                    )
                )
            } else {
                binding.ivSummaryIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_summary_light
                    )
                )
            }
            // When shown, the nav bar uses the common background; when hidden, it takes a
            // theme-specific colour instead.
            binding.bottomNav.setBackgroundColor(getColor(R.color.color_background))
        } else {
            binding.llSummary.visibility = View.GONE
            if (prefs.pull("is_night_mode", false)) {
                binding.bottomNav.setBackgroundColor(getColor(R.color.light_black))
            } else {
                binding.bottomNav.setBackgroundColor(getColor(R.color.light_bg_color))
            }
            binding.ivSummaryIcon.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_summary_up_trans
                )
            )
        }

        // For physical accounts the rows keep whatever visibility they already had.
        if (AppManager.getInstance().currentUser().isPhysical) {
            return
        }

        // Expanding sets the rows visible before fading them in; collapsing starts the fade first
        // and then sets them GONE.
        if (prefs.pull("isSummaryExpanded", true)) {
            summaryBinding.layoutSummary2.visibility = View.VISIBLE
            summaryBinding.layoutSummary3.visibility = View.VISIBLE
            summaryBinding.layoutSummary4.visibility = View.VISIBLE
            summaryBinding.layoutSummary5.visibility = View.VISIBLE

            summaryBinding.layoutSummary2.startAnimation(fadeinAnim)
            summaryBinding.layoutSummary3.startAnimation(fadeinAnim)
            summaryBinding.layoutSummary4.startAnimation(fadeinAnim)
            summaryBinding.layoutSummary5.startAnimation(fadeinAnim)
        } else {
            summaryBinding.layoutSummary2.startAnimation(fadeinAnim)
            summaryBinding.layoutSummary3.startAnimation(fadeinAnim)
            summaryBinding.layoutSummary4.startAnimation(fadeinAnim)
            summaryBinding.layoutSummary5.startAnimation(fadeinAnim)
            summaryBinding.layoutSummary2.visibility = View.GONE
            summaryBinding.layoutSummary3.visibility = View.GONE
            summaryBinding.layoutSummary4.visibility = View.GONE
            summaryBinding.layoutSummary5.visibility = View.GONE
        }
    }

    /*
     * Fills the account summary panel of the main screen from several shared sources: the current
     * server's settings, saved preferences, the user lists in UserRepository and the figures held in
     * FSRepository.mFs. It works in three passes. The first chooses label wording and which rows are
     * visible. The second finds the selected account and its currency sign to relabel the fields. The
     * third writes the formatted money values, or sends physical accounts to a separate fill method.
     * summaryBinding must be bound before fillAccountSummary runs.
     */

    /**
     * fill an account summary with data
     */
    fun fillAccountSummary() {

        // Servers that treat commission as premium use different label wording; these texts are
        // replaced again below when a matching account user is found.
        if (ServersRepository.currentServer.commissionAsPremium) {
            summaryBinding.lblEquity.setText(getString(R.string.summary_value))
            summaryBinding.lblFreeMargin.setText(getString(R.string.summary_free_value))
            summaryBinding.lblUsedMargin.setText(getString(R.string.summary_used_value))
            summaryBinding.lblPl.setText(getString(R.string.summary_market_difference))
            summaryBinding.lblAccount.setText(getString(R.string.summary_user))
            summaryBinding.lblCredit.setText(getString(R.string.summary_trust))
            summaryBinding.lblMarginLevel.setText(getString(R.string.summary_value_level))
        }

        // A physical account hides the five summary row layouts and the free margin and balance
        // values, leaving only the physical balance label.
        if (AppManager.getInstance().currentUser().isPhysical) {
            summaryBinding.layoutSummary1.visibility = View.GONE
            summaryBinding.layoutSummary2.visibility = View.GONE
            summaryBinding.layoutSummary3.visibility = View.GONE
            summaryBinding.layoutSummary4.visibility = View.GONE
            summaryBinding.layoutSummary5.visibility = View.GONE
            summaryBinding.lblBalance.text = String.format("%s%s", getString(R.string.physical_balance), ":")
            summaryBinding.lblFreeMargin.visibility = View.GONE
            summaryBinding.tvFreeMargin.visibility = View.GONE
            summaryBinding.tvBalance.visibility = View.GONE
        } else {
            // Every row is made visible first, so the collapse preference below decides rows 2 to
            // 5 and row 1 always stays shown.
            summaryBinding.layoutSummary1.visibility = View.VISIBLE
            summaryBinding.layoutSummary2.visibility = View.VISIBLE
            summaryBinding.layoutSummary3.visibility = View.VISIBLE
            summaryBinding.layoutSummary4.visibility = View.VISIBLE
            summaryBinding.layoutSummary5.visibility = View.VISIBLE
            summaryBinding.lblBalance.text = String.format("%s%s", getString(R.string.balance), ":")
            summaryBinding.lblFreeMargin.visibility = View.VISIBLE
            summaryBinding.tvFreeMargin.visibility = View.VISIBLE
            summaryBinding.tvBalance.visibility = View.VISIBLE

            // When the preference has never been saved, it defaults to expanded, so all rows show.
            val isExpanded = ATraderApp.prefs.pull("isSummaryExpanded", true)
            if (isExpanded) {
                summaryBinding.layoutSummary2.visibility = View.VISIBLE
                summaryBinding.layoutSummary3.visibility = View.VISIBLE
                summaryBinding.layoutSummary4.visibility = View.VISIBLE
                summaryBinding.layoutSummary5.visibility = View.VISIBLE
            } else {
                summaryBinding.layoutSummary2.visibility = View.GONE
                summaryBinding.layoutSummary3.visibility = View.GONE
                summaryBinding.layoutSummary4.visibility = View.GONE
                summaryBinding.layoutSummary5.visibility = View.GONE
            }
        }

        // An account id of 0 takes the else branch at the end, which writes N/A into every value
        // field.
        if( FSRepository.mFs.getAccountId()!=0L) {
            var selectedAccountId = ""
            // With no logged-in user id, the account is picked from the user list by the saved
            // SELECTED_ACCOUNT_ID preference. The loop has no break, so the last match wins, and
            // with no match the id stays empty. mUserList must hold a value, because !! throws on
            // null.
            if (AppManager.instance.getLoggedInUserId().isEmpty()) {
                for (user in UserRepository.mUserList.value!!) {
                    if (user.getAccountId()==ATraderApp.prefs.pull("SELECTED_ACCOUNT_ID", "") ) {
                        selectedAccountId = user.getAccountId()
                    }
                }
            } else {
                // The numeric id is used as text, so 12345L becomes "12345" for the match below.
                selectedAccountId = FSRepository.mFs.getAccountId().toString()
            }


            //get the currency sign
            val userIterator = UserRepository.accounts.listIterator(UserRepository.accounts.size)
            // The loop below walks the accounts list from its end, so if ids repeat, the entry
            // nearest the end is chosen. If nothing matches, user stays null.
            var user: User? = null
            //Iterate list from the last element and then in reverse order.
            while (userIterator.hasPrevious()) {
                val candidate = userIterator.previous()
                if (candidate.getAccountId() == selectedAccountId) {
                    user = candidate
                    break
                }
            }


            // With no matching user, the labels keep the text set in the first pass.
            if( user!=null) {
                // A non-empty currency sign is passed with each base label to labelWithSign. The
                // premium-commission block then overrides several of those labels with its
                // alternate wording.
                if( user.getCurrencySign().isNotEmpty()) {
                    summaryBinding.lblBalance.text = labelWithSign(getString(R.string.balance), user.getCurrencySign())
                    summaryBinding.lblTotal.text = labelWithSign(getString(R.string.total_values), user.getCurrencySign())
                    summaryBinding.lblCredit.text = labelWithSign(getString(R.string.credit), user.getCurrencySign())
                    summaryBinding.lblBonus.text = labelWithSign(getString(R.string.bonus), user.getCurrencySign())
                    summaryBinding.lblEquity.text = labelWithSign(getString(R.string.equity), user.getCurrencySign())
                    summaryBinding.lblFreeMargin.text = labelWithSign(getString(R.string.free_margin), user.getCurrencySign())
                    summaryBinding.lblHoldingMargin.text = labelWithSign(getString(R.string.hldg_margin), user.getCurrencySign())
                    summaryBinding.lblBonus.text  = labelWithSign(getString(R.string.history_summary_bonus_no_colon), user.getCurrencySign())
                    summaryBinding.lblUsedMargin.text = labelWithSign(getString(R.string.used_margin), user.getCurrencySign())
                    summaryBinding.lblAssets.text = labelWithSign(getString(R.string.assets_value), user.getCurrencySign())
                    summaryBinding.lblPl.text = labelWithSign(getString(R.string.floating_pl), user.getCurrencySign())

                    if (ServersRepository.currentServer.commissionAsPremium) {
                        summaryBinding.lblEquity.text = labelWithSign(getString(R.string.summary_value2), user.getCurrencySign())
                        summaryBinding.lblFreeMargin.text = labelWithSign(getString(R.string.summary_free_value2), user.getCurrencySign())
                        summaryBinding.lblHoldingMargin.text = labelWithSign(getString(R.string.hldg_margin), user.getCurrencySign())
                        summaryBinding.lblBonus.text = labelWithSign(getString(R.string.history_summary_bonus), user.getCurrencySign())
                        summaryBinding.lblUsedMargin.text = labelWithSign(getString(R.string.summary_used_value2), user.getCurrencySign())
                        summaryBinding.lblPl.text = labelWithSign(getString(R.string.summary_market_difference2), user.getCurrencySign())
                        summaryBinding.lblAccount.text = labelWithSign(getString(R.string.summary_user2), user.getCurrencySign())
                        summaryBinding.lblCredit.text = labelWithSign(getString(R.string.summary_trust2), user.getCurrencySign())
                        summaryBinding.lblMarginLevel.text= labelWithSign(getString(R.string.summary_value_level2), user.getCurrencySign())
                    }
                }else{
                    // With no currency sign, each label is its plain string followed by a colon.
                    summaryBinding.lblBalance.text = getString(R.string.balance)  + ":"
                    summaryBinding.lblTotal.text = getString(R.string.total_values) + ":"
                    summaryBinding.lblCredit.text = getString(R.string.credit)  + ":"
                    summaryBinding.lblBonus.text = getString(R.string.bonus_colon)
                    summaryBinding.lblEquity.text = getString(R.string.equity)  + ":"
                    summaryBinding.lblFreeMargin.text = getString(R.string.free_margin)  + ":"
                    summaryBinding.lblHoldingMargin.text = getString(R.string.holding_margin)  + ":"
                    summaryBinding.lblBonus.text = getString(R.string.history_summary_bonus_no_colon)  + ":"
                    summaryBinding.lblUsedMargin.text = getString(R.string.used_margin) + ":"
                    summaryBinding.lblAssets.text = getString(R.string.assets_value) + ":"
                    summaryBinding.lblPl.text = getString(R.string.floating_pl) + ":"
                }
            }


            // Physical accounts are filled by fillPhysicalAccountSummary with the user and id
            // found above, which may be null or empty. The early return skips the value and colour
            // steps below.
            if (AppManager.instance.currentUser().isPhysical()) {
                fillPhysicalAccountSummary(user, selectedAccountId)
                return
            }

            // The prefix comes from the matched user. If user is null, the safe call yields null
            // and the string template prints "null" in front of the id.
            summaryBinding.tvAccount.text = "${user?.getAccountIdPrefix()}${selectedAccountId}"
            // Each value is read from FSRepository.mFs and formatted by formatSummaryMoney.
            // Holding margin is the exception: FSRepository.calculateHoldingMargin computes it
            // instead of reading a stored field.
            summaryBinding.tvUsedMargin.text = AppManager.instance.formatSummaryMoney(FSRepository.mFs.getUsedMargin())
            summaryBinding.tvHoldingMargin.text = AppManager.instance.formatSummaryMoney(FSRepository.calculateHoldingMargin())
            summaryBinding.tvBalance.text = AppManager.instance.formatSummaryMoney(FSRepository.mFs.getBalance())
            summaryBinding.tvPl.text = AppManager.instance.formatSummaryMoney(FSRepository.mFs.getTotalPL())
            summaryBinding.tvTotalValue.text = AppManager.instance.formatSummaryMoney(FSRepository.mFs.getTotalValues() )
            summaryBinding.tvAssets.text = AppManager.instance.formatSummaryMoney(FSRepository.mFs.getAssetsValue() )
            summaryBinding.tvFreeMargin.text = AppManager.instance.formatSummaryMoney(FSRepository.mFs.getFreeMargin())
            summaryBinding.tvEquity.text = AppManager.instance.formatSummaryMoney(FSRepository.mFs.getEquity() )
            // Margin level goes through formatSummaryValue, not the money formatter, and gets a
            // percent sign appended.
            summaryBinding.tvMarginLevel.text = AppManager.instance.formatSummaryValue(FSRepository.mFs.getMarginLevel() ) + "%"
            summaryBinding.tvCredit.text = AppManager.instance.formatSummaryMoney(FSRepository.mFs.getCredit() )
            summaryBinding.tvBonus.text = AppManager.instance.formatSummaryMoney(FSRepository.mFs.getBonus())

            // A credit of exactly 0.0 hides the credit label and value with INVISIBLE, which keeps
            // their layout space, so the other rows do not shift.
            if (FSRepository.mFs.getCredit() == 0.0) {
                summaryBinding.tvCredit.setVisibility(View.INVISIBLE)
                summaryBinding.lblCredit.setVisibility(View.INVISIBLE)
            } else {
                summaryBinding.tvCredit.setVisibility(View.VISIBLE)
                summaryBinding.lblCredit.setVisibility(View.VISIBLE)
            }
            // A bonus of exactly 0.0 hides the bonus label and value in the same way.
            if (FSRepository.mFs.getBonus() == 0.0) {
                summaryBinding.tvBonus.setVisibility(View.INVISIBLE)
                summaryBinding.lblBonus.setVisibility(View.INVISIBLE)
            } else {
                summaryBinding.tvBonus.setVisibility(View.VISIBLE)
                summaryBinding.lblBonus.setVisibility(View.VISIBLE)
            }

            // Margin level is compared as a number: 99.5 picks the red colour, while 100 or more
            // picks blue.
            if (FSRepository.mFs.getMarginLevel() < 100) {
                setMarginColor(getResources().getColor(R.color.color_red_200))
            } else {
                setMarginColor(getResources().getColor(R.color.color_blue_200))
            }

        }else{
            // Without an account, every value field shows N/A; labels and row visibility keep what
            // the first pass set.
            summaryBinding.tvAccount.text = "N/A"
            summaryBinding.tvUsedMargin.text = "N/A"
            summaryBinding.tvHoldingMargin.text = "N/A"
            summaryBinding.tvBalance.text = "N/A"
            summaryBinding.tvPl.text = "N/A"
            summaryBinding.tvTotalValue.text = "N/A"
            summaryBinding.tvAssets.text = "N/A"
            summaryBinding.tvFreeMargin.text = "N/A"
            summaryBinding.tvEquity.text = "N/A"
            summaryBinding.tvMarginLevel.text = "N/A"
            summaryBinding.tvCredit.text = "N/A"
            summaryBinding.tvBonus.text = "N/A"
        }


    }

    /*
     * Hosts the main trading screens: it shows account summary figures read from FSRepository, moves
     * between navigation sections through the slider and setSelectionPosition, and runs logout. As a
     * java.util.Observer, every update call refills the account summary. Logout goes through
     * UserRepository.logout and then openLogin, which marks the user logged out, drops the JedisClient
     * subscription and opens LoginActivity in place of this one. Snackbar messages carry an action key
     * that maps to a tab switch. The eSouk cart and catalogue fragments are swapped by showing and
     * hiding them, and currentFragment tracks the one shown.
     */

    @SuppressLint("SetTextI18n")
    private fun fillPhysicalAccountSummary(user: User?, accountId: String) {
        // Default label is the plain text with a colon. It is replaced by the currency-sign format
        // only when a user with a non-empty sign is given.
        var lblText = String.format("%s%s", getString(R.string.physical_balance), ":")
        val balanceVal: String
        if (user != null && user.currencySign.isNotEmpty()) {
            lblText = labelWithSign(getString(R.string.physical_balance), user.currencySign)
        }
        var balance = 0.0
        // An accountId of 0 is treated as no financial summary loaded, so the value part stays
        // empty and only the label shows.
        if(FSRepository.mFs.accountId != 0L){
            balance = FSRepository.mFs.balance + FSRepository.mFs.credit - FSRepository.mFs.usedMargin
            // Example: balance 1000, credit 200 and usedMargin 150 give 1050, which prints as
            // "1,050.00" right-aligned in 12 characters with US grouping.
            balanceVal = String.format(Locale.US, "%,12.2f", BigDecimal(balance))
        }else{
            balanceVal = ""
        }
        summaryBinding.lblBalance.text = "$lblText$balanceVal"
    }

    /**
     * Both callbacks hide the progress bar and end in openLogin, so the user reaches the login
     * screen even when the server call fails.
     */
    fun logOut() {
        binding.progressBar.visibility = View.VISIBLE
        SoundManager.instance!!.playSound(this, "logout")
        UserRepository.logout(object : RequestCallBack {
            override fun onSuccess(message: String) {
                binding.progressBar.visibility = View.GONE
                if (message.isNotEmpty()) {
                    Toast.makeText(this@MainActivity, message, Toast.LENGTH_SHORT).show()
                }
                openLogin()
            }

            override fun onFailure(th: Throwable) {
                binding.progressBar.visibility = View.GONE
                AppManager.instance.showError(th, null)
                openLogin()
            }
        })

    }

    fun openLogin() {
        // The logged-out flag is set before unsubscribing and leaving, so nothing that runs during
        // the switch sees a live session. No session is left to time out.
        (application as ATraderApp).cancelTimer()
        UserRepository.setLoggedOut(true)
        if (JedisClient.subscribed()) {
            JedisClient.unSubscribe()
        }
        openActivityWithFinish(LoginActivity::class.java, true)
    }


    /**
     * All value views first get the given colour. Holding margin and used margin then override it:
     * red value and label when the margin exceeds equity, otherwise a blue value and a theme label
     * colour. Example: usedMargin 500 against equity 400 turns both used-margin views red.
     */
    private fun setMarginColor(color: Int) {
        summaryBinding.tvBalance.setTextColor(color)
        summaryBinding.tvFreeMargin.setTextColor(color)
        summaryBinding.tvPl.setTextColor(color)
        summaryBinding.tvEquity.setTextColor(color)
        summaryBinding.tvUsedMargin.setTextColor(color)
        summaryBinding.tvHoldingMargin.setTextColor(color)
        summaryBinding.tvMarginLevel.setTextColor(color)
        summaryBinding.tvCredit.setTextColor(color)
        summaryBinding.tvBonus.setTextColor(color)
        summaryBinding.tvAccount.setTextColor(color)
        // The night-mode preference defaults to false, so labels are black unless it is set.
        val labelColor = if(ATraderApp.prefs.pull("is_night_mode", false)) {
            ContextCompat.getColor(this, R.color.white)
        }else{
            ContextCompat.getColor(this, R.color.black)
        }
        if (FSRepository.calculateHoldingMargin() > FSRepository.mFs.equity) {
            summaryBinding.tvHoldingMargin.setTextColor(ContextCompat.getColor(this, R.color.color_red_200))
            summaryBinding.lblHoldingMargin.setTextColor(ContextCompat.getColor(this, R.color.color_red_200))
        } else {
            summaryBinding.tvHoldingMargin.setTextColor(ContextCompat.getColor(this, R.color.color_blue_200))
            summaryBinding.lblHoldingMargin.setTextColor(labelColor)
        }
        if (FSRepository.mFs.usedMargin > FSRepository.mFs.equity) {
            summaryBinding.tvUsedMargin.setTextColor(ContextCompat.getColor(this, R.color.color_red_200))
            summaryBinding.lblUsedMargin.setTextColor(ContextCompat.getColor(this, R.color.color_red_200))
        } else {
            summaryBinding.tvUsedMargin.setTextColor(ContextCompat.getColor(this, R.color.color_blue_200))
            summaryBinding.lblUsedMargin.setTextColor(labelColor)
        }
    }

    /**
     * Ignores which Observable fired and what it sent; any notification refills the whole summary
     * and the sticky slots' prices.
     */
    override fun update(observable: Observable?, o: Any?) {
        fillAccountSummary()
        updateStickyScript()
    }

    fun showSnackBarWithAction(text: String?, action: String) {
        var actionTxt: String = ""
        // Only a non-empty action gets the "check" button text. With an empty action the Snackbar
        // shows a blank action label.
        if (action !== "") {
            actionTxt = ATraderApp.appContext.getString(R.string.snack_check)
        }
        try {
            val snack: Snackbar = Snackbar.make(binding.root, text.toString(), Snackbar.LENGTH_LONG)
                .setAction(actionTxt) {
                    // Any action key other than these four does nothing when tapped.
                    when (action) {
                        "switch_to_history" -> switchToHistoryTab()
                        "switch_to_trade" -> switchToTradeTab()
                        "switch_to_mail" -> switchToMailTab()
                        "switch_to_alert" -> switchToAlertTab()
                    }
                }
            snack.setTextColor(Color.WHITE)
            snack.show()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    fun switchToTradeTab() {
        binding.slider.setSelection(Constants.NAV_ID_DEALS)
    }

    fun switchToHistoryTab() {
        binding.slider.setSelection(Constants.NAV_ID_HISTORY, true)
    }

    fun switchToAlertTab() {
        setSelectionPosition(Constants.NAV_ID_ALERT, fireOnClick = true)
    }

    fun switchToMailTab() {
        setSelectionPosition(Constants.NAV_ID_MAILS, fireOnClick = true)
    }

    fun switchToTransfer() {
        setSelectionPosition(Constants.NAV_ID_TRANSFER, fireOnClick = true)
    }

    fun switchToChart() {
        setSelectionPosition(Constants.NAV_ID_CHART, fireOnClick = true)
    }

    fun switchToEsouk(currencyId: Int = 0) {
        // The currencyId argument is not read. Selecting the souk clears the cart-view flag, so
        // the catalogue rather than the cart is the active souk view.
        setSelectionPosition(Constants.NAV_ID_SOUK, fireOnClick = true)
        AppManager.instance.setCartView(false)
    }

    fun switchToQuotes() {
        setSelectionPosition(Constants.NAV_ID_QUOTES, fireOnClick = true)
    }

    fun showEsoukCart() {
        // Passes the previous currentFragment so it can be replaced. That is why currentFragment
        // is only updated after this call.
        addOrReplaceFragment(
            mEsoukCartFragment,
            currentFragment,
            true,
            (selectedPosition == Constants.NAV_ID_CHART),
            R.id.container
        )
        currentFragment = mEsoukCartFragment
        binding.bottomNav.selectedItemId = R.id.item_summary
        setSelectionPosition(Constants.NAV_ID_SOUK)
        // The drawer stays locked closed while the cart is shown, and the cart-view flag is raised
        // to match.
        drawerLockClosed(true)
        AppManager.instance.setCartView(true)
    }

    fun backToCatalogue() {
        val transaction = supportFragmentManager.beginTransaction()
        // Pending transactions run first, so an earlier queued add of the cart or catalogue
        // fragment exists before this hide and show.
        supportFragmentManager.executePendingTransactions()
        transaction.hide(mEsoukCartFragment)
        transaction.show(mESoukFragment)
        transaction.commit()
    }

    fun selectAccount(account: User) {
        // The souk menu entry is removed before the drawer is rebuilt, only when eSouk is enabled.
        if (GenericPolicyRepository.isEsoukEnabled) drawerManager.removeSoukMenu()
        drawerManager.setDrawer()
        ATraderApp.prefs.push("SELECTED_ACCOUNT_ID", account.id)
        // Clearing these flags makes cash-request and credit-loan data count as not fetched for
        // the newly stored account.
        CashRequestRepository.fetched = false
        CreditLoanRepository.fetched = false
    }

    private fun showTermsDialog() {
        // Nothing is shown without a logged-in user id, or once the terms are accepted.
        if (AppManager.instance.loggedInUserId.isEmpty() || AppManager.instance.isTermsAccepted) {
            return
        }
        loadTermsView()

    }


    private fun showForceChangePwAlert() {
        if (AppManager.instance.forceChangePw && !acceptTermsShowed) {
            // The dialog title is the stored server name, with a fixed default when none is saved.
            val serverName = ATraderApp.prefs.pull("selectedServerName", "Contoso Demo")
            val msg = getString(R.string.force_change_pw)
            val activity = this
            AlertDialog.Builder(this)
                .setTitle(serverName)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok) { dialog: DialogInterface, i: Int ->
                    val intent = Intent(
                        activity,
                        ChangePasswordActivity::class.java
                    )
                    // OK only starts ChangePasswordActivity on top of this one. This activity is
                    // not finished.
                    startActivity(intent)
                }.show()
        }

    }

    private fun labelWithSign(label: String, sign: String): String {
        // The format resource takes the label as its first argument and the currency sign as its
        // second.
        return String.format(getString(R.string.currency_sign_format), label, sign)
    }

    /*
     * Drives the main screen's terms acceptance, biometric enrolment, rating prompt and sticky-symbol
     * shortcuts. In the terms flow, loadTermsView shows the terms fragment, and its accept or reject
     * callback either posts acceptance to the server and then shows the intro, or logs out. In the
     * biometric flow, showBiometricAlert asks for consent, and showBiometricPrompt builds a cipher and
     * hands this activity to the success and error handlers. encryptAndStorePassword reads the
     * cryptographyManager that showBiometricPrompt assigns, so it must not run before a prompt has
     * been shown.
     */

    /**
     * The progress HUD shown here is hidden in both callbacks, so every outcome dismisses it.
     */
    private fun acceptTermsRequest() {
        showProgressHUD()
        RetrofitClient.apiInterface.acceptTerms()
            .enqueue(object : Callback<BaseResponse?> {
                override fun onResponse(call: Call<BaseResponse?>, response: Response<BaseResponse?>) {
                    hideProgressHUD()
                    when (response.code()) {
                        // Terms are marked accepted and the intro shown only when the body is
                        // non-null and its message is non-empty. Otherwise the HUD closes and the
                        // screen stays as it is.
                        200, 201 -> {
                            val res = response.body()
                            res?.let {
                                if (it.message.isNotEmpty()) {
                                    // A message containing "failed to connect to", in any letter
                                    // case, is replaced by the localized connection-failure text.
                                    Toast.makeText(
                                        this@MainActivity, if (it.message.contains("failed to connect to", true))
                                            ATraderApp.appContext.getString(R.string.failed_connect_server) else
                                            it.message, Toast.LENGTH_SHORT)
                                        .show()
                                    AppManager.getInstance().setTermsAccepted(true)
                                    acceptTermsShowed = false
                                    showIntro()
                                }
                            }
                        }
                        else -> {
                            // Any other status shows the error body and still moves on to the
                            // intro, but the terms are not recorded as accepted.
                            AppManager.getInstance().showError(response.errorBody()?.string())
                            showIntro()
                        }
                    }
                }

                // A network failure only reports the error and does not call showIntro.
                override fun onFailure(call: Call<BaseResponse?>, t: Throwable) {
                    hideProgressHUD()
                    AppManager.getInstance().showError(t.toString())
                }
            })
    }

    /**
     * Passing true hides the drawer indicator and locks the drawer closed. The toolbar navigation
     * button then switches to Esouk and unlocks the drawer. Passing false only restores the
     * indicator and unlock; the navigation listener set earlier stays attached.
     */
    fun drawerLockClosed(isLocked: Boolean) {
        if (isLocked) {
            actionBarDrawerToggle.setDrawerIndicatorEnabled(false)
            binding.slider.drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            actionBarDrawerToggle.setToolbarNavigationClickListener {
                switchToEsouk()
                actionBarDrawerToggle.setDrawerIndicatorEnabled(true)
                binding.slider.drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }
        } else {
            actionBarDrawerToggle.setDrawerIndicatorEnabled(true)
            binding.slider.drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        }
    }

    /**
     * "Yes" starts the biometric prompt and leaves isFirstRun untouched. "No" stores isFirstRun as
     * false.
     */
    private fun showBiometricAlert() {
        AlertDialog.Builder(this)
            .setTitle(ATraderApp.prefs.pull("selectedServerName", "Sample Brokers Demo"))
            .setMessage(getString(R.string.biometric_confirm_content))

            // Specifying a listener allows you to take an action before dismissing the dialog.
            // The dialog is automatically dismissed when a dialog button is clicked.
            .setPositiveButton(android.R.string.yes) { dialog, which ->
                showBiometricPrompt()
            }

            .setNegativeButton(android.R.string.no) { dialog, which ->
                ATraderApp.prefs.push("isFirstRun", false)
            }
            .show()
    }

    /**
     * The first call only records the install time. On later calls, the rating dialog appears once
     * at least seven whole days have passed. For example, 8 days is 691,200,000 ms, which gives
     * 691,200 s, then 11,520 min, then 192 h, then 8 days. Integer division truncates, so 6 days
     * and 23 hours counts as 6 and shows nothing.
     */
    private fun showRatingDialog() {
        val installedDate = ATraderApp.prefs.pull("installedDate", 0L)
        val currentDate = Date(System.currentTimeMillis())

        if (installedDate == 0L) {
            ATraderApp.prefs.push("installedDate", currentDate.time)
        } else {

            // The ratedBefore flag makes enableRating run at most once, on the first call after
            // the install time is stored.
            if (ATraderApp.prefs.pull("ratedBefore", false) == false)
            {
                enableRating()
                ATraderApp.prefs.push("ratedBefore", true)
            }

            val diff: Long = Calendar.getInstance().timeInMillis - installedDate
            val seconds = diff / 1000
            val minutes = seconds / 60
            val hours = minutes / 60
            val days = hours / 24

            if (days >= 7){
                val appName = ATraderApp.prefs.pull("selectedServerName", "Sample Brokers")
                // The negative-review listener receives the server name and this activity.
                FiveStarsDialog(this, "team@ratings.example")
                    .setRateText ("Tap a star to rate it on the store.")
                    .setTitle("Enjoying $appName?")
                    .setForceMode(false)
                    .setUpperBound(4)
                    .setNegativeReviewListener(NegativeRatingListener(appName, this))
                    .setReviewListener(RatingListener())
                    .showAfter(0)
            }
        }
    }

    private fun enableRating() {
        // Writes into the preferences file named after the package. apply() saves asynchronously.
        val prefs = getSharedPreferences(packageName, MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean("disabled", false)
        editor.apply()
    }

    /**
     * Shown only when the selected server supplies a non-empty message; the OK button just
     * dismisses the dialog.
     */
    private fun showAfterLoginAlert() {
        val message = ATraderApp.prefs.pull("selectedServerAfterLoginMessage", "")
        if (message.isNotEmpty()) {
            AlertDialog.Builder(this)
                .setTitle(ATraderApp.prefs.pull("selectedServerName", "Sample Brokers Demo"))
                .setMessage(message)

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(android.R.string.ok) { dialog, which -> }
                .show()
        }
    }

    /**
     * BIOMETRICS
     */
    private fun showBiometricPrompt() {
        // A new manager replaces the field on each prompt. The fixed key alias means the same
        // named key is used every time.
        cryptographyManager = CryptographyManager()
        val cipher =
            cryptographyManager.getInitializedCipherForEncryption("biometric_ark_encryption_key")
        val biometricPrompt =
            BiometricPromptUtils.createBiometricPrompt(
                this,
                BiometricSuccessHandler(this),
                BiometricErrorHandler(this)
            )
        val promptInfo = BiometricPromptUtils.createPromptInfo(this)
        // Wrapping the cipher in a CryptoObject means a successful result carries that cipher
        // back, ready to encrypt.
        biometricPrompt.authenticate(promptInfo, BiometricPrompt.CryptoObject(cipher))
    }

    /**
     * Any authentication error turns the biometric flag off.
     */
    fun authFailed(errorString: String) {
        Toast.makeText(this, errorString, Toast.LENGTH_SHORT).show()
        ATraderApp.prefs.push("isBiometricEnabled", false)
    }

    fun encryptAndStorePassword(authResult: BiometricPrompt.AuthenticationResult) {
        // The flag is set before encryption, so it stays true even when nothing gets persisted
        // below.
        ATraderApp.prefs.push("isBiometricEnabled", true)

        // The result is null when the authentication result has no crypto object or no cipher.
        val encryptedServerTokenWrapper =
            authResult.cryptoObject?.cipher?.let { cipher ->
                ATraderApp.prefs.pull("password", "")?.let { serverToken ->
                    cryptographyManager.encryptData(serverToken, cipher)
                }
            }

        encryptedServerTokenWrapper?.let {
            // Stored in the private "biometric_prefs" file under the "ciphertext_wrapper" key.
            cryptographyManager.persistCiphertextWrapperToSharedPrefs(
                it, applicationContext, "biometric_prefs",
                Context.MODE_PRIVATE, "ciphertext_wrapper"
            )
        }
    }

    /**
     * TERMS
     */
    fun loadTermsView() {
        // Creates a new fragment on each call and replaces whatever occupies layout_main.
        // commitAllowingStateLoss lets this run after state is saved, but the change may not
        // survive a state restore.
        termConditionsFragment = TermConditionsFragment.newInstance()
        acceptTermsShowed = true
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.layout_main, termConditionsFragment).commitAllowingStateLoss()
    }

    /**
     * Called back by the terms fragment when the user accepts.
     */
    override fun termsAccepted() {
        acceptTermsRequest()
    }

    /**
     * Rejecting the terms ends the session.
     */
    override fun termsRejected() {
        logOut()
    }

    /******************** LAUNCHER *******************/
    private fun setupStickyScripts() {
        // A long press opens AddSymbolActivity with the script1 flag inside the "intent.bundle"
        // extra. Returning true consumes the long click, so the short-click listener does not fire
        // as well.
        binding.clAddScript1.setOnLongClickListener {
            resultLauncher.launch(Intent(this, AddSymbolActivity::class.java).apply {
                val bundle = Bundle()
                bundle.putBoolean("script1", true)
                putExtra("intent.bundle", bundle)
            })
            true
        }
        // Same as the first slot, but sends the script2 flag so the picker knows which slot to
        // fill.
        binding.clAddScript2.setOnLongClickListener {
            resultLauncher.launch(Intent(this, AddSymbolActivity::class.java).apply {
                val bundle = Bundle()
                bundle.putBoolean("script2", true)
                putExtra("intent.bundle", bundle)
            })
            true
        }
        // A short click acts only when a symbol is pinned in that slot.
        binding.clAddScript1.setOnClickListener {
            stickScript1?.let { script -> onStickyClick(script) }
        }
        binding.clAddScript2.setOnClickListener {
            stickScript2?.let { script -> onStickyClick(script) }
        }
    }

    /*
     * Configures the quote action sheet for a tapped symbol, the sticky bar that shows two saved
     * symbols with live prices, and a confirmation dialog for removing a saved login. The sheet reads
     * shared state from AppManager, ATraderApp.prefs and several repository singletons, then sets row
     * visibility in steps where later checks can only hide rows shown earlier. The per-user watchlist
     * lives in prefs under the logged-in user id as symbol ids joined by "|". Sticky-bar setup needs
     * both binding and mainViewModel to be initialized, so updateStickyScript returns early until they
     * are.
     */

    /**
     * The sheet is shown first and then filled in, so every visibility rule and click handler
     * below applies to a dialog that is already on screen.
     */
    fun onStickyClick(symbol: Symbol) {
        val dialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        val dialogBinding: PopupQuotesBinding = PopupQuotesBinding.inflate(layoutInflater)
        dialog.setContentView(dialogBinding.root)
        dialog.show()

        val currentUserId = AppManager.instance.loggedInUserId.toString()

        // loggedInUserId is turned into text first, so this returns only when that text is empty,
        // and then no row gets a click handler.
        if (currentUserId.isEmpty())
            return

        // The watchlist is stored per user as symbol ids joined by "|"
        val watchlist = ATraderApp.prefs.pull(currentUserId, "")
        // Example: a stored "12|7|30" splits to ["12","7","30"], so symbol id 7 matches and the
        // row reads as remove; an empty stored value splits to a single empty item and matches no
        // id.
        val list = ArrayList(watchlist.split("|"))
        if (list.contains(symbol.id.toString()))
            dialogBinding.tvWatchList.text =
                ATraderApp.appContext.getString(R.string.quotes_menu_watch_remove)

        if (AppManager.instance.currentUser().isPhysical()) {
            dialogBinding.llDetails.visibility = View.GONE
        }

        // Counts every loaded symbol whose currencyTypeId is 1, not the user's saved list; with 5
        // such symbols the watchlist row is hidden, with 6 it stays.
        val tradableSymbolCount = SymbolsRepository.symbolsList.filter { x -> x.currencyTypeId == 1 }.size
        if (tradableSymbolCount <= 5) {
            dialogBinding.llWatchlist.visibility = View.GONE
        }

        val window: Window? = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // Runs before the rules below, which change only the trade, eSouk, chart, alert and
        // watchlist rows and never the extra row it hides.
        setupDialogUI(dialogBinding)

        // Without a currency policy the trade and details rows stay on screen but are disabled.
        if (symbol.currencyPolicy == null) {
            dialogBinding.llTrade.isEnabled = false
            dialogBinding.tvTrade.isEnabled = false
            dialogBinding.llDetails.isEnabled = false
            dialogBinding.tvDetails.isEnabled = false
        } else {
            dialogBinding.llTrade.isEnabled = true
            dialogBinding.tvTrade.isEnabled = true
            dialogBinding.llDetails.isEnabled = true
            dialogBinding.tvDetails.isEnabled = true
        }

        // A missing policy counts as allowing both sides, so the symbol's own flags then decide
        // alone.
        val buyOnly = symbol.currencyPolicy?.buyOnly ?: true
        val sellOnly = symbol.currencyPolicy?.sellOnly ?: true


        // Trade and eSouk show only when symbol and policy agree on a side and the symbol is open.
        // Example: symbol buy-only, policy sell-only gives (true && false || false && true), which
        // is false, so both rows are hidden.
        if ((symbol.buyOnly && buyOnly || symbol.sellOnly && sellOnly) && !symbol.closed) {
            dialogBinding.llTrade.visibility = View.VISIBLE
            dialogBinding.llEsouk.visibility = View.VISIBLE

            dialogBinding.dividerTrade.visibility = View.VISIBLE
            dialogBinding.dividerEsouk.visibility = View.VISIBLE
        } else {
            dialogBinding.llTrade.visibility = View.GONE
            dialogBinding.llEsouk.visibility = View.GONE

            dialogBinding.dividerTrade.visibility = View.GONE
            dialogBinding.dividerEsouk.visibility = View.GONE
        }

        // Looks up the current server again on each open and stores it in the shared
        // ServersRepository.currentServer, which other code reading that field will see.
        ServersRepository.currentServer =
            ServersRepository.instance.getServerByName(AppManager.instance.currentServerName)

        if (ServersRepository.currentServer.hideChart)
            dialogBinding.llChart.visibility = View.GONE
        else
            dialogBinding.llChart.visibility = View.VISIBLE

        // Skipped entirely while the generic policy is not initialized; otherwise eSouk is hidden
        // when eSouq is off or no souk is available for this symbol.
        if (GenericPolicyRepository.isPolicyInitialized() &&
            (!GenericPolicyRepository.mGenericPolicy.enableESouq ||
                    !SoukItemRepository.availableSouk(symbol))
        ) {
            dialogBinding.llEsouk.visibility = View.GONE
            dialogBinding.dividerEsouk.visibility = View.GONE
        }

        dialogBinding.tvTitle.text = symbol.name

        if (symbol.description.isBlank())
            dialogBinding.tvDescription.visibility = View.GONE
        else
            dialogBinding.tvDescription.visibility = View.VISIBLE

        dialogBinding.tvDescription.text = symbol.description

        // A second eSouk rule: it is also hidden when the catalogue has no item with this symbol's
        // id.
        val symbolRecords = SoukItemRepository.catalogueItems.filter { x -> x.currencyId == symbol.id }
        if (symbolRecords.isEmpty()) {
            dialogBinding.llEsouk.visibility = View.GONE
            dialogBinding.dividerEsouk.visibility = View.GONE
        }

        // Matches the stored username against the server's quotesOnlyUsers with case ignored; on a
        // match, trading and alerts are removed.
        if (ServersRepository.currentServer.isQuotesOnlyUser(
                ATraderApp.prefs.pull(
                    "username",
                    ""
                ))
        ) {
            dialogBinding.llTrade.visibility = View.GONE
            dialogBinding.llAlert.visibility = View.GONE
        }

        val activity = this

        dialogBinding.llTrade.setOnClickListener {
            val intent = Intent(activity, DoTradeActivity::class.java)
            intent.putExtra("ActionType", ActionType.NEW_TRADE.value)
            intent.putExtra("SymbolId", symbol.id)
            intent.putExtra("SymbolName", symbol.name)
            dialog.dismiss()
            activity.startActivity(intent)
        }

        // Reads the user id and watchlist again at click time, so any change made since the sheet
        // opened is kept.
        dialogBinding.llWatchlist.setOnClickListener {
            val currentUserId = AppManager.instance.loggedInUserId.toString()
            if (ATraderApp.prefs.exists(currentUserId)) {
                val watchlist = ATraderApp.prefs.pull(currentUserId, "")
                val list = ArrayList(watchlist.split("|"))
                // Without this, an empty stored value would leave one empty item, and adding id 7
                // would save "|7" instead of "7".
                if (watchlist == "")
                    list.clear()

                // Toggles membership: an id already present is removed, otherwise it is appended
                // at the end.
                if (list.contains(symbol.id.toString()))
                    list.remove(symbol.id.toString())
                else
                    list.add(symbol.id.toString())

                ATraderApp.prefs.push(currentUserId, list.joinToString("|"))
            } else {
                // No key yet for this user, so the list starts with just this id.
                ATraderApp.prefs.push(currentUserId, symbol.id.toString())
            }
            dialog.dismiss()
            // Runs after the prefs write so the quotes list reflects the new watchlist.
            activity.quotesRefresh()
        }

        dialogBinding.llDetails.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(activity, DetailsActivity::class.java)
            intent.putExtra("SymbolId", symbol.id)
            activity.startActivity(intent)
        }

        dialogBinding.llAlert.setOnClickListener {
            dialog.dismiss()

            val intent = Intent(activity, AddAlertActivity::class.java)
            intent.putExtra("SymbolId", symbol.id)
            intent.putExtra("AlertActionType", AlertActionType.NEW_ALERT.ordinal)
            activity.startActivity(intent)
        }

        // Sets the base script id before switching, so the eSouk screen opens with this symbol.
        dialogBinding.llEsouk.setOnClickListener {
            dialog.dismiss()

            val activity = ATraderApp.mainActivity
            SoukItemRepository.setBaseScriptId(symbol.id)
            activity.switchToEsouk()
        }

        dialogBinding.llChart.setOnClickListener {
            // The chart is reset only when a different symbol is chosen; choosing the same symbol
            // keeps its current state.
            if (symbol.name != ChartDataRepository.chartSymbolName) {
                ATraderApp.mainActivity.mChartViewFragment.resetChart()
                ChartDataRepository.chartSymbolName = symbol.name
            }
            dialog.dismiss()

            val activity = ATraderApp.mainActivity
            // Clears any saved web view bundle before switching, so the chart screen loads afresh.
            activity.mChartViewFragment.webViewBundle = null
            activity.switchToChart()
        }
    }

    /**
     * For Arabic, row arrows point left and the title is right-aligned; night mode swaps the
     * background and tints the icons white.
     */
    private fun setupDialogUI(dialogBinding: PopupQuotesBinding) {
        if (AppManager.instance.currentLanguage().equals("ar", true)) {
            dialogBinding.imgFavor.setImageResource(R.drawable.arrow_left)
            dialogBinding.imgDetails.setImageResource(R.drawable.arrow_left)
            dialogBinding.imgTrade.setImageResource(R.drawable.arrow_left)
            dialogBinding.imgExtra.setImageResource(R.drawable.arrow_left)
            dialogBinding.imgAlert.setImageResource(R.drawable.arrow_left)
            dialogBinding.imgEsouk.setImageResource(R.drawable.arrow_left)
            dialogBinding.imgChart.setImageResource(R.drawable.arrow_left)

            dialogBinding.tvTitle.gravity = Gravity.RIGHT
        }

        if (ATraderApp.prefs.pull("is_night_mode", false)) {
            dialogBinding.clLayout.setBackgroundResource(R.drawable.popup_rounded_bg_night)

            dialogBinding.imgTrade.setColorFilter(ATraderApp.appContext.getColor(R.color.white))
            dialogBinding.imgDetails.setColorFilter(ATraderApp.appContext.getColor(R.color.white))
            dialogBinding.imgFavor.setColorFilter(ATraderApp.appContext.getColor(R.color.white))
            dialogBinding.imgExtra.setColorFilter(ATraderApp.appContext.getColor(R.color.white))
            dialogBinding.imgAlert.setColorFilter(ATraderApp.appContext.getColor(R.color.white))
            dialogBinding.imgChart.setColorFilter(ATraderApp.appContext.getColor(R.color.white))
            dialogBinding.imgEsouk.setColorFilter(ATraderApp.appContext.getColor(R.color.white))
        } else {
            dialogBinding.clLayout.setBackgroundResource(R.drawable.popup_rounded_bg)
        }

        // The label changes when the extra setting is off, but the extra row and its divider are
        // hidden in every case below.
        if (!ATraderApp.prefs.pull("SHOW_HIDE_EXTRA", true)) {
            dialogBinding.tvExtra.text =
                ATraderApp.appContext.getString(R.string.quotes_show_extra)
        }

        dialogBinding.llExtra.visibility = View.GONE
        dialogBinding.dividerExtra.visibility = View.GONE
    }

    /**
     * Public and guarded so it can be called before the view model or binding exist; the bar shows
     * by default when the isStickyScript pref was never set.
     */
    fun updateStickyScript() {
        if (!::mainViewModel.isInitialized || !::binding.isInitialized)
            return

        if (ATraderApp.prefs.pull("isStickyScript", true)) {
            binding.llStickyScript.visibility = View.VISIBLE
            setupStickyScript1()
            setupStickyScript2()
        } else {
            binding.llStickyScript.visibility = View.GONE
        }
    }

    private fun setupStickyScript1() {

        // A null result puts the slot back into its add state.
        val script1 = mainViewModel.getSavedScript("script1")
        if (script1 != null) {
            stickScript1 = script1
            binding.groupAddScript1.visibility = View.GONE
            binding.groupAddScript1Value.visibility = View.VISIBLE

            binding.tvScript1Name.text = script1.name
            // The format string is built from the symbol's decimal digits: with 3 digits and
            // 1.23456 it becomes "%.3f" and shows "1.235"; Locale.US keeps a dot as the decimal
            // separator.
            binding.tvScript1Price.text = String.format(Locale.US, "%." + script1.decimalDigits + "f", script1.bidWithSpread)
            binding.tvScript1Price.setTextColor(script1.getTextColor(script1.bidChangeStatus))

        } else {
            binding.groupAddScript1.visibility = View.VISIBLE
            binding.groupAddScript1Value.visibility = View.GONE
        }
    }

    private fun setupStickyScript2() {
        // Same steps as slot 1, using the "script2" key and the second set of views.
        val script2 = mainViewModel.getSavedScript("script2")
        if (script2 != null) {
            stickScript2 = script2
            binding.groupAddScript2.visibility = View.GONE
            binding.groupAddScript2Value.visibility = View.VISIBLE

            binding.tvScript2Name.text = script2.name
            binding.tvScript2Price.text = String.format(Locale.US, "%." + script2.decimalDigits + "f", script2.bidWithSpread)
            binding.tvScript2Price.setTextColor(script2.getTextColor(script2.bidChangeStatus))

        } else {
            binding.groupAddScript2.visibility = View.VISIBLE
            binding.groupAddScript2Value.visibility = View.GONE
        }
    }

    /**
     * OK closes the drawer and then deletes the saved account by its id; Cancel only dismisses the
     * dialog.
     */
    fun showRemoveAccountAlert(unPwRealm: UnPwRealm, profile: IProfile) {
        val activity = this
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.alert))
            .setMessage(getString(R.string.do_you_want_to_remove_this_account_from_saved_list))
            .setPositiveButton(
                android.R.string.ok,
                DialogInterface.OnClickListener { dialog, which ->
                    activity.binding.slider.drawerLayout?.close()
                    UnPwRepository.deleteUserFromDb(unPwRealm.id)
                })
            .setNegativeButton(android.R.string.cancel,
                DialogInterface.OnClickListener { dialog, which ->

                })
            .show()
    }

    /*
     * Drives the main screen's account summary refresh, navigation selection and action-mode status
     * bar colour. restart asks every summary value and label view to lay out again, then puts the
     * quotes fragment in the container and marks it as the current drawer entry. selectedPosition
     * changes only through setSelectionPosition, which also updates the slider. A permission result
     * for request code 1 starts the APK download from the current server. ActionBarCallBack tints the
     * status bar while action mode is open and makes it transparent when it closes.
     */

    fun showCanNotDeleteAlert() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.alert))
            .setMessage(getString(R.string.you_can_t_remove_selected_account_from_saved_list))
            .setPositiveButton(android.R.string.ok) { _, _ -> }.show()
    }

    /**
     * Each text view and its label gets a layout pass so changed content is measured again.
     */
    fun restart() {
        summaryBinding.tvPl.requestLayout()
        summaryBinding.tvBonus.requestLayout()
        summaryBinding.tvEquity.requestLayout()
        summaryBinding.tvAssets.requestLayout()
        summaryBinding.tvCredit.requestLayout()
        summaryBinding.tvBalance.requestLayout()
        summaryBinding.tvFreeMargin.requestLayout()
        summaryBinding.tvAccount.requestLayout()
        summaryBinding.tvHoldingMargin.requestLayout()
        summaryBinding.tvMarginLevel.requestLayout()
        summaryBinding.tvTotalValue.requestLayout()
        summaryBinding.tvUsedMargin.requestLayout()
        summaryBinding.lblPl.requestLayout()
        summaryBinding.lblBonus.requestLayout()
        summaryBinding.lblEquity.requestLayout()
        summaryBinding.lblAssets.requestLayout()
        summaryBinding.lblCredit.requestLayout()
        summaryBinding.lblBalance.requestLayout()
        summaryBinding.lblFreeMargin.requestLayout()
        summaryBinding.lblAccount.requestLayout()
        summaryBinding.lblHoldingMargin.requestLayout()
        summaryBinding.lblMarginLevel.requestLayout()
        summaryBinding.lblTotal.requestLayout()
        summaryBinding.lblUsedMargin.requestLayout()
        // Return to the quotes screen once the summary views are re-laid out
        lifecycleScope.launch {
            // The fourth argument uses selectedPosition before setSelectionPosition overwrites it
            // below, so it reflects whether the chart entry was selected when restart ran.
            addOrReplaceFragment(mQuotesFragment, currentFragment, true,
                selectedPosition == Constants.NAV_ID_CHART, R.id.container)
            currentFragment = mQuotesFragment
            setSelectionPosition(Constants.NAV_ID_QUOTES)
            mQuotesFragment.refreshQuotesTabs()
        }
    }

    //region overridden methods
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // grantResults can be empty if the request was interrupted; only the first entry is
            // checked.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                AppManager.getInstance().downloadAPK(ServersRepository.currentServer.androidURL)
        }
    }

    //endregion

    //region private methods
    private fun setSelectionPosition(position: Long, isSliderSelectionRequired: Boolean = true, fireOnClick: Boolean = false) {
        Log.e("SELECTION DRAWER >> ", "$position")
        // Stored before the slider is touched, so it keeps the new value even if the slider call
        // fails.
        selectedPosition = position
        if (isSliderSelectionRequired) {
            // Deselecting first leaves only the new entry selected; any exception from the slider
            // is dropped.
            try {
                binding.slider.selectExtension.deselect()
                binding.slider.setSelection(position, fireOnClick)
            } catch (e: Exception) {

            }
        }
    }

    fun setCurrentUser() {
    }

    inner class ActionBarCallBack : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Uses the theme's colorPrimaryDark, or the colour resource when the attribute does
            // not resolve.
            window.statusBarColor = this@MainActivity.getThemeColor(R.attr.colorPrimaryDark, ContextCompat.getColor(this@MainActivity, R.color.colorPrimaryDark))
            return true
        }

        /**
         * False tells the framework the menu was not changed; no item clicks are handled either.
         */
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            // Resets the status bar to transparent once action mode ends.
            window.statusBarColor = Color.TRANSPARENT
        }

        private fun Context.getThemeColor(@AttrRes attrRes: Int, @ColorInt defColor: Int = 0): Int {
            TypedValue().apply {
                // With resolveRefs true, a nonzero resourceId means the attribute points to a
                // colour resource, which is looked up for this theme. Otherwise data holds the
                // colour itself; for example, a literal #FF0000 gives resourceId 0 and data
                // 0xFFFF0000. If the attribute is missing, defColor is returned.
                return if (this@getThemeColor.theme.resolveAttribute(attrRes, this, true)) {
                    if (resourceId != 0) ResourcesCompat.getColor(resources, resourceId, this@getThemeColor.theme) else data
                } else {
                    defColor
                }
            }
        }
    }

    //endregion

}
