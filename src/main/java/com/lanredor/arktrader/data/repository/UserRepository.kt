/*
 * Manages the login session as shared state. login and verifyOTP post a LoginForm and pass a
 * successful answer to startSession. startSession fills AppManager, publishes the accounts, starts
 * the heartbeat and setupData's loads, posts LoginSuccess and then calls back. logout stops the
 * heartbeat before its request and clears the token only on success.
 */
package com.lanredor.arktrader.data.repository

import androidx.lifecycle.MutableLiveData
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.api.RetrofitClient
import com.lanredor.arktrader.data.api.enqueueFor
import com.lanredor.arktrader.data.model.DataModel
import com.lanredor.arktrader.data.model.User
import com.lanredor.arktrader.data.model.response.LoginResponse
import com.lanredor.arktrader.data.model.response.Profile
import com.lanredor.arktrader.data.model.response.Update2faResponse
import com.lanredor.arktrader.utils.NotificationService
import java.util.Timer
import kotlin.concurrent.fixedRateTimer

/**
 * The session: login (with its one-time-code step), the user's accounts, heartbeat and logout.
 */
object UserRepository {
    /**
     * Replaced on each login and also posted to mUserList for observers.
     */
    @JvmField
    var accounts: ArrayList<User> = ArrayList()
    val mUserList = MutableLiveData<List<User>>(emptyList())
    val update2faResponse = MutableLiveData<Update2faResponse>()
    /**
     * Starts true and changes only through setLoggedOut; neither startSession nor logout touches
     * it.
     */
    private var loggedOut = true
    private var heartBeat: Timer? = null

    fun isLoggedOut(): Boolean = loggedOut

    fun setLoggedOut(value: Boolean) {
        loggedOut = value
    }

    fun login(userName: String, password: String, callBack: RequestCallBack) {
        RetrofitClient.apiInterface.login(DataModel.LoginForm(userName, password))
            .enqueueFor(callBack) { startSession(it, callBack) }
    }

    fun verifyOTP(code: String, userName: String, password: String, callBack: RequestCallBack) {
        RetrofitClient.apiInterface.verifyOTP(DataModel.LoginForm(userName, password, code))
            .enqueueFor(callBack) { startSession(it, callBack) }
    }

    /**
     * AppManager is filled before startHeartBeat and setupData run, so the requests they start see
     * the new user id and token.
     */
    private fun startSession(response: LoginResponse, callBack: RequestCallBack) {
        val app = AppManager.getInstance()
        app.token = response.token
        app.loggedInUserId = response.loggedInUserId
        app.userTypeId = response.userTypeId
        app.isTermsAccepted = response.termsAccepted
        app.forceChangePw = response.forceChangePw
        app.twoFactorAuthenticationEnabled = response.twoFactorAuthenticationEnabled
        app.canTransferMoney = response.canTransferMoney
        app.canTransferPosition = response.canTransferPosition
        app.creditLoanPercentage = response.creditLoanPercentage
        app.gmtOffSet = response.gmtOffset
        accounts = ArrayList(response.accounts)
        // Uses postValue so publishing works from whatever thread the answer arrives on; observers
        // receive it later on the main thread.
        mUserList.postValue(accounts)
        startHeartBeat()
        setupData()
        NotificationService.instance.postNotification("com.lanredor.arktrader.LoginSuccess", null)
        callBack.onSuccess(response.message)
    }

    /** Loads the account's data; each part tells its observers when it arrives. */
    private fun setupData() {
        AmountUnitRepository.getAmountUnits(null)
        GenericPolicyRepository.getGenericPolicy(null)
        PublicSettingRepository.getPublicSettings(null)
        // Trades and FSRepository.getFS wait for the symbols through onLoaded, so each trade's
        // script can be matched to a held symbol and its P/L computed from that symbol's quote.
        SymbolsRepository.getSymbols(null, callFromObserver = false, callFromSetupData = true) {
            TradesRepository.getTrades(null)
            FSRepository.getFS(null)
        }
        MailRepository.getMailLastMonth()
    }

    fun logout(callBack: RequestCallBack) {
        // Stopped before the request, so no beat goes out after logout begins, even if the logout
        // request fails.
        stopHeartBeat()
        RetrofitClient.apiInterface.logout().enqueueFor(callBack) {
            // Only the token is cleared here; the other AppManager fields and the repositories'
            // lists keep their data.
            AppManager.getInstance().token = ""
            callBack.onSuccess(it.message)
        }
    }

    /** Tells the server every minute that the session is in use. */
    fun startHeartBeat() {
        // Cancels any earlier timer first, so repeated calls never leave two heartbeats running.
        stopHeartBeat()
        // Daemon timer whose first beat comes one minute after start. Each beat is a blocking
        // execute on the timer's thread, and runCatching swallows failures so one failed beat does
        // not kill the timer.
        heartBeat = fixedRateTimer("heartbeat", true, 60_000L, 60_000L) {
            runCatching { RetrofitClient.apiInterface.heartbeat().execute() }
        }
    }

    fun stopHeartBeat() {
        heartBeat?.cancel()
        heartBeat = null
    }

    fun update2FA(enable: Boolean, callBack: RequestCallBack) {
        RetrofitClient.apiInterface.update2FA(DataModel.TwoFactorForm(enable)).enqueueFor(callBack) {
            // Set at once (on the main thread): the setup dialog reads it as soon as onSuccess runs.
            update2faResponse.value = it
            callBack.onSuccess(it.message)
        }
    }

    fun verifyOTPToEnable2FA(code: String, callBack: RequestCallBack) {
        RetrofitClient.apiInterface.verify2FA(DataModel.TwoFactorForm(true, code)).enqueueFor(callBack) {
            callBack.onSuccess(it.message)
        }
    }

    fun changePassword(oldPassword: String, newPassword: String, callBack: RequestCallBack) {
        RetrofitClient.apiInterface.changePassword(DataModel.ChangePasswordForm(oldPassword, newPassword))
            .enqueueFor(callBack) { callBack.onSuccess(it.message) }
    }

    fun getProfile(onProfile: (Profile) -> Unit) {
        RetrofitClient.apiInterface.getProfile().enqueueFor(null) { onProfile(it.data) }
    }

    fun deleteMyUser(password: String, callBack: RequestCallBack) {
        RetrofitClient.apiInterface.deleteMyUser(DataModel.LoginForm(ATraderApp.prefs.pull("username", ""), password))
            .enqueueFor(callBack) { callBack.onSuccess(it.message) }
    }
}
