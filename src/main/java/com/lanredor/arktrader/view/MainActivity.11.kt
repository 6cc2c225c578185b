/*
 * Drives the main screen's terms acceptance, biometric enrolment, rating prompt and sticky-symbol
 * shortcuts. In the terms flow, loadTermsView shows the terms fragment, and its accept or reject
 * callback either posts acceptance to the server and then shows the intro, or logs out. In the
 * biometric flow, showBiometricAlert asks for consent, and showBiometricPrompt builds a cipher and
 * hands this activity to the success and error handlers. encryptAndStorePassword reads the
 * cryptographyManager that showBiometricPrompt assigns, so it must not run before a prompt has
 * been shown.
 */
package com.lanredor.arktrader.view

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.biometric.BiometricPrompt
import androidx.drawerlayout.widget.DrawerLayout
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.api.RetrofitClient
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.data.model.response.BaseResponse
import com.lanredor.arktrader.interfaces.TermsClickListener
import com.lanredor.arktrader.utils.BiometricPromptUtils
import com.lanredor.arktrader.utils.CryptographyManager
import com.lanredor.arktrader.utils.fivestarsdialog.FiveStarsDialog
import com.lanredor.arktrader.view.fragment.TermConditionsFragment
import java.util.Calendar
import java.util.Date
import java.util.Observer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : BaseActivity(), View.OnClickListener, Observer,
    TermsClickListener {

    /**
     * lateinit, so drawerLockClosed throws if it is called before this toggle is assigned.
     */
    lateinit private var actionBarDrawerToggle: ActionBarDrawerToggle
    /**
     * Assigned only in showBiometricPrompt, and read later by encryptAndStorePassword to encrypt
     * with the authenticated cipher.
     */
    private lateinit var cryptographyManager: CryptographyManager

    lateinit private var termConditionsFragment: TermConditionsFragment
    /**
     * Cleared once the server confirms the terms were accepted.
     */
    private var acceptTermsShowed = false
    /**
     * Stays null until a symbol is pinned, and while null, a short click on its slot does nothing.
     */
    private var stickScript1: Symbol? = null
    private var stickScript2: Symbol? = null
    /**
     * Both long-click listeners launch through this, so it must be registered before either slot
     * is long-pressed.
     */
    lateinit var resultLauncher: ActivityResultLauncher<Intent>

    /**
     * The progress HUD shown here is hidden in both callbacks, so every outcome dismisses it.
     */
    private fun acceptTermsRequest() {
        showProgressHUD()
        RetrofitClient.getApiInterface().acceptTerms()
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
            .setTitle(ATraderApp.getPrefs().pull("selectedServerName", "Sample Brokers Demo"))
            .setMessage(getString(R.string.biometric_confirm_content))

            // Specifying a listener allows you to take an action before dismissing the dialog.
            // The dialog is automatically dismissed when a dialog button is clicked.
            .setPositiveButton(android.R.string.yes) { dialog, which ->
                showBiometricPrompt()
            }

            .setNegativeButton(android.R.string.no) { dialog, which ->
                ATraderApp.getPrefs().push("isFirstRun", false)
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
        val installedDate = ATraderApp.getPrefs().pull("installedDate", 0L)
        val currentDate = Date(System.currentTimeMillis())

        if (installedDate == 0L) {
            ATraderApp.getPrefs().push("installedDate", currentDate.time)
        } else {

            // The ratedBefore flag makes enableRating run at most once, on the first call after
            // the install time is stored.
            if (ATraderApp.getPrefs().pull("ratedBefore", false) == false)
            {
                enableRating()
                ATraderApp.getPrefs().push("ratedBefore", true)
            }

            val date = Date(installedDate)
            val diff: Long = Calendar.getInstance().timeInMillis - date.time
            val seconds = diff / 1000
            val minutes = seconds / 60
            val hours = minutes / 60
            val days = hours / 24

            if (days >= 7){
                val appName = ATraderApp.getPrefs().pull("selectedServerName", "Sample Brokers")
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
        val message = ATraderApp.getPrefs().pull("selectedServerAfterLoginMessage", "")
        if (message.isNotEmpty()) {
            AlertDialog.Builder(this)
                .setTitle(ATraderApp.getPrefs().pull("selectedServerName", "Sample Brokers Demo"))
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
        ATraderApp.getPrefs().push("isBiometricEnabled", false)
    }

    fun encryptAndStorePassword(authResult: BiometricPrompt.AuthenticationResult) {
        // The flag is set before encryption, so it stays true even when nothing gets persisted
        // below.
        ATraderApp.getPrefs().push("isBiometricEnabled", true)

        // The result is null when the authentication result has no crypto object or no cipher.
        val encryptedServerTokenWrapper =
            authResult.cryptoObject?.cipher?.let { cipher ->
                ATraderApp.getPrefs().pull("password", "")?.let { serverToken ->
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

}
