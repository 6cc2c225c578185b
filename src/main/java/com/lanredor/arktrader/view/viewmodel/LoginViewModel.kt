/*
 * Drives the login screen. handleLoginClick checks for a network connection and a configured base
 * URL, may switch once to the company's own server on dedicated builds, and then calls
 * UserRepository.login. loginOTP sends a verification code through UserRepository.verifyOTP
 * instead. Both paths report through the two LiveData fields, and every attempt first resets them
 * to false and an empty string. Success is signalled only after succeedLogin has written the
 * credentials to prefs and saved the account through UnPwRepository on the IO dispatcher.
 */
package com.lanredor.arktrader.view.viewmodel

import android.app.Application
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.model.User
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.data.repository.UnPwRepository
import com.lanredor.arktrader.data.repository.UserRepository
import com.lanredor.arktrader.utils.NetworkUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginViewModel(private val app: Application) : AndroidViewModel(app) {

    /**
     * Becomes true only on the main thread, after the account has been saved to the database.
     */
    val loginResponseLiveData = MutableLiveData<Boolean>()
    /**
     * An empty string means no error. A failure that asks for OTP verification is passed through
     * with its text unchanged.
     */
    val errorLoginResponseLiveData = MutableLiveData<String>()

    fun handleLoginClick(userName: String, password: String, serverReset: Boolean = false) {

        // The check fails when either there is no connection or baseUrl is empty, and both cases
        // show the same connection message.
        if (!NetworkUtils.isConnectionAvailable(app.baseContext) || !(AppManager.instance.baseUrl.length > 0)) {
            Toast.makeText(app.baseContext, app.getString(R.string.internet_connection), Toast.LENGTH_SHORT).show()
            errorLoginResponseLiveData.value = app.getString(R.string.internet_connection)
            return
        }

        // This branch is taken only when servers have been fetched, the selected server lacks the
        // dedicated-mobile flag, and this is a dedicated build.
        if (
            AppManager.instance.serversFetched &&
            !ATraderApp.prefs.pull("SELECTED_SERVER_HAS_DEDICATED_MOBILE", false) &&
            ATraderApp.isDedicatedApp
        ) {
            // The serverReset flag limits the retry to one pass. The recursive call passes true,
            // so if the company server still fails the check above, the error is shown and the
            // method does not loop.
            if (!serverReset) {
                // Reset with company name
                val server = ServersRepository.instance.getServerByName(
                    ATraderApp.appContext.getString(R.string.COMPANY_NAME)
                )
                // A server with an empty serverUrl counts as not found, so the current server is
                // left unchanged.
                if (server.serverUrl.isNotEmpty()) {
                    ServersRepository.instance.setCurrentServer(server)
                    handleLoginClick(userName, password, true)
                    return
                }
            }
            Toast.makeText(
                ATraderApp.appContext,
                app.baseContext.getString(R.string.hasDedicatedMobile_error),
                Toast.LENGTH_SHORT
            ).show()

            errorLoginResponseLiveData.value =
                ATraderApp.appContext.getString(R.string.hasDedicatedMobile_error)
            return
        }

        loginResponseLiveData.value = false
        errorLoginResponseLiveData.value = ""

        UserRepository.login(userName, password, object : RequestCallBack {
            override fun onSuccess(message: String) {
                Log.d("TAG", "UserRepository.login onSuccess() called with: message = $message")

                succeedLogin(userName, password)
            }

            override fun onFailure(th: Throwable) {
                // If the throwable has no message, the text falls back to error_unknown.
                val message = th.message ?: ATraderApp.appContext.getString(R.string.error_unknown)
                if (message.contains("Required OTP verification", true)) {
                    errorLoginResponseLiveData.value = message
                } else
                    errorLoginResponseLiveData.value =
                        when {
                            // "Chain validation" is matched case-sensitively and mapped to the SSL
                            // error text, while "not found" is matched in any case.
                            message.contains("Chain validation") -> ATraderApp.appContext.getString(R.string.sslerror)
                            message.contains("not found", true) -> "Something went wrong."
                            else -> message
                        }
            }
        })
    }

    fun loginOTP(userName: String, password: String, code: String) {
        loginResponseLiveData.value = false
        errorLoginResponseLiveData.value = ""

        UserRepository.verifyOTP(code, userName, password, object : RequestCallBack {
            override fun onSuccess(message: String) {
                succeedLogin(userName, password)
                Log.d("TAG", "UserRepository.login onSuccess() called with: message = $message")
            }

            override fun onFailure(th: Throwable) {
                val message = th.message ?: ATraderApp.appContext.getString(R.string.error_unknown)
                // Unlike login, there is no mapping for SSL errors here, only the generic text for
                // "not found".
                if (message.contains("not found", true))
                    errorLoginResponseLiveData.value = "Something went wrong."
                else
                    errorLoginResponseLiveData.value = message
            }
        })
    }

    fun succeedLogin(userName: String, password: String) {

        Log.d("TAG", "succeedLogin() called with: userName = $userName")

        // The comparison ignores case. Any other stored name resets biometrics and marks the app
        // as on its first run, and an empty stored name also counts as a different user.
        if (!userName.equals(ATraderApp.prefs.pull("username", ""), true)) {
            ATraderApp.prefs.push("isBiometricEnabled", false)
            ATraderApp.prefs.push("isFirstRun", true)
        }

        ATraderApp.prefs.push("username", userName)
        ATraderApp.prefs.push("password", password)

        // If several balance servers are selected, the URL of the last one is kept. A null URL is
        // stored as an empty string.
        ServersRepository.currentServer.balanceServers?.forEach {
            if (it.selected)
                ATraderApp.prefs.push("SELECTED_BALANCE_SERVER_URL", it.URL ?: "")
        }

        var companyName: String = ServersRepository.currentServer.companyName

        val accounts: List<User> = UserRepository.accounts
        // The result is null when no account matches loggedInUserId.
        val user: User? = accounts.findLast { it.id == AppManager.instance.loggedInUserId }

        CoroutineScope(Dispatchers.IO).launch {
            // autoLogin defaults to true. When it is set and the server has no company name, the
            // stored selectedServerName is used instead.
            if (ATraderApp.prefs.pull("autoLogin", true) && companyName.isEmpty()) {
                companyName = ATraderApp.prefs.pull("selectedServerName", "")
            }
            UnPwRepository.setAccountToDb(
                userName,
                password,
                companyName,
                proxyServer = ServersRepository.currentServer?.proxyServers?.firstOrNull { it.selected }?.URL
                    ?: "",
                balanceServerUrl = ServersRepository.currentServer?.balanceServers?.firstOrNull { it.selected }?.URL
                    ?: "",
                user
            ) {
                // The completion block runs in the IO coroutine, so it switches to Main before
                // setting LiveData.value.
                withContext(Dispatchers.Main) {
                    UserRepository.setLoggedOut(false)
                    loginResponseLiveData.value = true
                }
            }
        }
    }
}
