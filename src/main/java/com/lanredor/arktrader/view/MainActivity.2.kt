/*
 * Hosts the main trading screen. onCreate sends the user to login if the stored username or
 * password is blank or no saved accounts exist. Otherwise it builds the toolbar, side drawer and
 * bottom navigation, and opens on the quotes fragment. Preference flags limit one-time behaviour,
 * such as the biometric offer, intro overlays and the notification permission request, to a single
 * showing. The drawer header is rebuilt from saved account details each time the credentials live
 * data emits. Activity results go to the in-app updater before the install-permission check runs.
 */
package com.lanredor.arktrader.view

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.biometric.BiometricManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.global.AppConfig
import com.lanredor.arktrader.data.model.User
import com.lanredor.arktrader.data.model.realm.UnPwRealm
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.data.repository.UnPwRepository
import com.lanredor.arktrader.data.repository.UserRepository
import com.lanredor.arktrader.databinding.AccountSummaryBinding
import com.lanredor.arktrader.databinding.ActivityMainBinding
import com.lanredor.arktrader.interfaces.TermsClickListener
import com.lanredor.arktrader.utils.InAppUpdate
import com.lanredor.arktrader.view.viewmodel.MainActivityViewModel
import com.bumptech.glide.Glide
import com.mikepenz.materialdrawer.model.ProfileDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.setDescriptionText
import com.mikepenz.materialdrawer.model.interfaces.setIconRes
import com.mikepenz.materialdrawer.model.interfaces.setIconUrl
import com.mikepenz.materialdrawer.model.interfaces.setNameText
import java.util.Observer

/**
 * Passed as the click listener for the summary icon and summary row in onCreate, and handed to
 * DrawerManager as its host.
 */
class MainActivity : BaseActivity(), View.OnClickListener, Observer, TermsClickListener {

    private lateinit var summaryBinding: AccountSummaryBinding
    private lateinit var mainViewModel: MainActivityViewModel
    /**
     * Tracks the fragment now in R.id.container; onCreate sets it to the quotes fragment right
     * after the first replace.
     */
    private var currentFragment: Fragment? = null
    private var actionBarDrawerToggle: ActionBarDrawerToggle? = null
    private var fadeinAnim: Animation? = null
    private var toolBarText: TextView? = null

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
                    drawerManager.headerView.isSelectionListShown = false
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
            // This assumes setIntroTargetsView returned a target; a null result would throw here.
            showIntroScreens(target!!, ::introScreenClicked)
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
            showIntroScreens(target!!, ::introHeaderClicked)
        }
    }

    private fun introHeaderClicked() {
        ATraderApp.prefs.push("HEADER_INTRO_SEEN", true)
    }

    private lateinit var inAppUpdate: InAppUpdate

    /**
     * The list is read once when the activity is constructed, before onCreate.
     * fillSideMenuAccountList walks this snapshot and looks up each entry again by its id.
     */
    var accountDetailsList: ArrayList<UnPwRealm> = UnPwRepository.getAccountDetailsList()
    /**
     * Holds a position in accountDetailsList. Because each drawer profile's identifier equals its
     * position, setActiveProfile can select that profile by this value.
     */
    var activeIndex: Long = 0
    private lateinit var notificationPermissionLauncher: ActivityResultLauncher<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        AppConfig.setActivityModes(this)
        super.onCreate(savedInstanceState)
        intent?.action
        intent?.data
        binding = ActivityMainBinding.inflate(layoutInflater)
        summaryBinding = binding.summaryInclude


        // Blank defaults count as missing. On this path the method returns before setContentView,
        // so drawerManager, mainViewModel and inAppUpdate are never initialised.
        val username = ATraderApp.prefs.pull("username", "")
        val password = ATraderApp.prefs.pull("password", "")
        if (username.isEmpty() || password.isEmpty() || UnPwRepository.getAccountDetailsList().isEmpty()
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
        UnPwRepository.getUsernamePwLiveData().observe(this) {
            fillSideMenuAccountList()
        }

        setupStickyScripts()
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
     * Every result goes to inAppUpdate first. For request code 101, the APK is downloaded from the
     * current server's androidURL if package installs are now allowed; otherwise a toast is shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        inAppUpdate.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101) {
            if (packageManager.canRequestPackageInstalls()) {
                AppManager.getInstance()
                    .downloadAPK(ServersRepository.getCurrentServer().androidURL)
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
            var selectedServerName: String = ServersRepository.getCurrentServer().companyName
            if (selectedServerName.isEmpty()) {
                selectedServerName = ATraderApp.prefs.pull("selectedServerName", "")
            }
            // The text is built as "name @ server" to match entries from getAccountNameServerList.
            // If no account has the logged-in id, a default User supplies the name.
            val userName: String =
                (UserRepository.getAccounts().findLast { it.id == AppManager.getInstance().loggedInUserId }
                    ?: User()).userName + " @ " + selectedServerName
            for (i in accountDetailsList.indices) {
                val profile = ProfileDrawerItem()
                // If the lookup by id returns null, the profile is still added with its
                // identifier, but without name text, description or icon.
                val accountDetails = UnPwRepository.getAccountDetailsFromID(accountDetailsList[i].id)
                if (accountDetails != null) {
                    profile.setNameText(accountDetails.getAccountString())
                    profile.setDescriptionText(
                        accountDetails.name + " - " +
                                accountDetails.server
                    )
                    // When a saved server has no logo name, the bundled small logo is used;
                    // otherwise the logo name is appended to the logo URL path.
                    val iconUrl =
                        ServersRepository.getInstance().getServerByName(accountDetails.server).companyLogo
                    if (iconUrl.isEmpty()) {
                        profile.setIconRes(R.drawable.ic_logo_small)
                    } else profile.setIconUrl("https://logos.example/serials/mobilelogos/$iconUrl")
                }
                profile.isNameShown = true
                profile.identifier = i.toLong()
                drawerManager.headerView.addProfile(profile, i)

                //Add everything in the list, mark the logged-in account as active
                if (accountDetailsList[i].name + " @ " + accountDetailsList[i].server == UnPwRepository.getLoggedInUserName()) {
                    activeIndex = i.toLong()
                }
            }
            // With auto-login on, the matched profile is activated without further checks.
            // Otherwise, if the logged-in account is missing from the saved list, the header is
            // cleared again and shows only the current user.
            if (ATraderApp.prefs.pull("autoLogin", false)) {
                drawerManager.headerView.setActiveProfile(activeIndex, false)
            } else if (!UnPwRepository.getAccountNameServerList().contains(userName)) {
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
        var selectedServerName: String = ServersRepository.getCurrentServer().companyName
        if (selectedServerName.isEmpty()) {
            selectedServerName = ATraderApp.prefs.pull("selectedServerName", "")
        }
        val loggedUser =
            (UserRepository.getAccounts().findLast { it.id == AppManager.getInstance().loggedInUserId }
                ?: AppManager.getInstance().currentUser())
        // The email line shows "username - server" and the name line shows the account string.
        drawerManager.headerView.currentProfileEmail
            .setText(loggedUser.userName + " - " + selectedServerName)
        drawerManager.headerView.currentProfileName.text = loggedUser.accountString()
        val iconUrl = ServersRepository.getCurrentServer().companyLogo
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
                .into(drawerManager.headerView.currentProfileView as ImageView)
        }
    }

}
