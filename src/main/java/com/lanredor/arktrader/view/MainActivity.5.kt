/*
 * Hosts the main trading screen and decides on resume whether the saved session can be reused.
 * When the app returns from the background, a heartbeat is sent. If it succeeds, the live
 * connection and symbols are restored; if not, the app silently logs in again or shows the login
 * screen. A failed silent login walks through the current server's balance servers, retrying login
 * on each, before reporting the error. The class also shows public and private news banners and
 * schedules a delayed disconnect task.
 */
package com.lanredor.arktrader.view

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.JedisClient
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.api.ResponseData
import com.lanredor.arktrader.data.model.User
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.data.repository.SymbolsRepository
import com.lanredor.arktrader.data.repository.UserRepository
import com.lanredor.arktrader.interfaces.TermsClickListener
import com.lanredor.arktrader.utils.UtilsGeneral
import com.lanredor.arktrader.view.viewmodel.MainActivityViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.util.Observer
import java.util.Timer
import java.util.TimerTask

class MainActivity :
    BaseActivity(), View.OnClickListener, Observer,
    TermsClickListener {

    /**
     * Supplies the public and private news streams that initNews observes.
     */
    private lateinit var mainViewModel: MainActivityViewModel

    /**
     * Filled from the platform's medium animation time in initNews; showNewsSection uses it as its
     * fade-in duration.
     */
    private var shortAnimationDuration = 0
    var disconTimer = Timer()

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
                // The heartbeat runs as a child coroutine. Any exception it throws surfaces at
                // await and is caught below, which sends the user to LoginActivity.
                val connectHeart = async { ATraderApp.sendHeartBeat() }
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
        shortAnimationDuration = resources.getInteger(android.R.integer.config_mediumAnimTime)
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
                .setDuration(shortAnimationDuration.toLong())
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
                    var user = UserRepository.getAccounts().findLast {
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
                    // Later failures therefore keep the selection that switchToBalaceServer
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
                    // switchToBalaceServer has already started a new login.
                    if (!switchToBalaceServer()) {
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
            if (ATraderApp.firstScreenLaunched) {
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
    private fun switchToBalaceServer(): Boolean {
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
                            ServersRepository.getInstance().setCurrentServer(ServersRepository.currentServer)
                            performLogin()
                            return true
                        } else {
                            return false
                        }
                    }
                    return false
                }else{
                    ServersRepository.currentServer.balanceServers?.firstOrNull()?.selected = true
                    ServersRepository.getInstance().setCurrentServer(ServersRepository.currentServer)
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

}
