/*
 * Builds the settings screen: it reads each stored preference into its control and writes changes
 * back through ATraderApp.prefs, and some changes also act on the host activity right away.
 * onCreateView inflates the binding and fills the two spinners. onActivityCreated must run after
 * it, because it wires every other control to the binding. Two-factor setup runs as a chain:
 * update2fa asks the server to toggle, then show2faEnableDialog reads the response that call
 * stored in UserRepository, then the OTP check finishes it. Biometric login has a similar chain:
 * showBiometricPrompt creates cryptographyManager, and encryptAndStorePassword later uses it to
 * save the encrypted password.
 */
package com.lanredor.arktrader.view.fragment

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.icu.math.BigDecimal
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Base64
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.repository.PublicSettingRepository
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.data.repository.UserRepository
import com.lanredor.arktrader.databinding.DialogConfirmPasswordBinding
import com.lanredor.arktrader.databinding.DialogSetup2faBinding
import com.lanredor.arktrader.databinding.SettingsFragmentBinding
import com.lanredor.arktrader.utils.BiometricPromptUtils
import com.lanredor.arktrader.utils.CryptographyManager
import com.lanredor.arktrader.utils.UtilsGeneral.Companion.doubleOrZero
import com.lanredor.arktrader.view.BaseActivity
import com.lanredor.arktrader.view.ChangePasswordActivity
import com.lanredor.arktrader.view.MainActivity
import com.lanredor.arktrader.view.ProfileActivity
import com.lanredor.arktrader.view.RegisterRealActivity
import java.util.Locale

class SettingsFragment : BaseFragment() {
    /**
     * Assigned in onCreateView. The two public visibility methods check isInitialized before they
     * touch it, since they may be called before the view exists.
     */
    private lateinit var binding: SettingsFragmentBinding
    /**
     * Created fresh in each showBiometricPrompt call, so encryptAndStorePassword must only run as
     * that prompt's success callback.
     */
    private lateinit var cryptographyManager: CryptographyManager

    companion object {
        fun newInstance() = SettingsFragment()
    }

    /**
     * Read from string resources when the fragment is constructed, in the order English, Arabic,
     * Hindi, Chinese. The spinner position is found by matching these strings against
     * getDisplayLanguageName, so a resource only matches if it equals that hard-coded name
     * exactly.
     */
    var languages = arrayOf(
        ATraderApp.appContext.getString(R.string.settings_english),
        ATraderApp.appContext.getString(R.string.settings_arabic),
        ATraderApp.appContext.getString(R.string.settings_hindi),
        ATraderApp.appContext.getString(R.string.settings_chinese)
    )
    /**
     * Labels only. The spinner uses the stored AppManager updateFrequencyId directly as an index
     * into this array, so the order must stay fixed.
     */
    var frequencies = arrayOf("100ms", "250ms", "500ms", "750ms", "1000ms")

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.let {
            title = it.getString(R.string.settings)
        }
        toolBar()?.text = getString(R.string.settings)

        binding = SettingsFragmentBinding.inflate(layoutInflater, container, false)

        // Uses the platform spinner layouts by default. When night mode is stored it is replaced
        // with an adapter on the dark layout, for both the closed view and the dropdown.
        var frequencyAdapter = ArrayAdapter(
            ATraderApp.appContext,
            android.R.layout.simple_spinner_item,
            frequencies
        )
        frequencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        if (ATraderApp.prefs.pull("is_night_mode", false)) {
            frequencyAdapter = ArrayAdapter(
                ATraderApp.appContext,
                R.layout.spinner_list_dark,
                frequencies
            )
            frequencyAdapter.setDropDownViewResource(R.layout.spinner_list_dark)
        }
        //Setting the ArrayAdapter data on the Spinner
        binding.spUpdateFrequency.adapter = frequencyAdapter

        // The stored index is applied before the listener is attached. The false argument turns
        // off the selection animation.
        binding.spUpdateFrequency.setSelection(AppManager.instance.updateFrequencyId, false)
        binding.spUpdateFrequency.onItemSelectedListener = FrequencySelectedListener()


        //Creating the ArrayAdapter instance having the language list
        val selectedLanguageCode = ATraderApp.prefs.pull("selectedLanguage", "en")
        val selectedLanguage = getDisplayLanguageName(selectedLanguageCode)
        // This is -1 when the stored code's display name is not one of the resource strings. For
        // example, "es" maps to "Spanish", which is not in languages.
        val position = languages.indexOf(selectedLanguage)
        var adapter = ArrayAdapter(
            ATraderApp.appContext,
            R.layout.spinner_list,
            languages
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        if (ATraderApp.prefs.pull("is_night_mode", false)) {
            adapter = ArrayAdapter(
                ATraderApp.appContext,
                R.layout.spinner_list_dark,
                languages
            )
            adapter.setDropDownViewResource(R.layout.spinner_list_dark)
        }
        //Setting the ArrayAdapter data on the Spinner
        binding.spLanguage.adapter = adapter

        binding.spLanguage.setSelection(position, false)
        // The listener receives the starting position and this fragment. getLocaleCode is internal
        // so that code outside this class can turn a display name back into a code.
        binding.spLanguage.onItemSelectedListener = LanguageItemSelectedListener(position, this)

        //Show the intro screen if not seen before
        showIntro()

        return binding.root
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The checkbox state is set before the listener is attached, so the initial value does not
        // trigger a theme switch and recreate.
        binding.chbTheme.isChecked = ATraderApp.prefs.pull("is_night_mode", false)

        setHasOptionsMenu(false)

        setDarkMode()
        setIconForLanguage()
        // Saves the flag, sets the app-wide night mode, and pushes "select_mode", then recreates
        // the activity so the new theme applies. The cast requires the host to be MainActivity.
        binding.chbTheme.setOnCheckedChangeListener { compoundButton, b ->
            ATraderApp.prefs.push("is_night_mode", b)
            if (b)
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            else
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            ATraderApp.prefs.push("select_mode", true)
            (activity as MainActivity).recreate()
        }

        binding.chbSound.isChecked = ATraderApp.prefs.pull("isMuteSounds", false)
        binding.chbSound.setOnCheckedChangeListener { compoundButton, b ->
            ATraderApp.prefs.push("isMuteSounds", b)
        }

        binding.chbOpenFromLeft.isChecked = ATraderApp.prefs.pull("isOpenFromLeft", true)
        // Turning this off resets the last screen to the quotes screen in both the preferences and the database
        // before the flag itself is saved.
        binding.chbOpenFromLeft.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (!isChecked) {
                ATraderApp.prefs.push("LAST_SCREEN", Constants.NAV_ID_QUOTES)
                saveLastScreenToDb(Constants.NAV_ID_QUOTES)
            }
            ATraderApp.prefs.push("isOpenFromLeft", isChecked)
            saveLastScreenEnabled(isChecked)
        }


        binding.chbAlwaysOn.isChecked = ATraderApp.prefs.pull("isAlwaysOn", true)
        // Adds or clears the keep-screen-on flag on the current window, then starts MainActivity.
        binding.chbAlwaysOn.setOnCheckedChangeListener { compoundButton, isChecked ->
            ATraderApp.prefs.push("isAlwaysOn", isChecked)
            if (isChecked) {
                activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            startActivity(
                Intent(
                    ATraderApp.appContext,
                    MainActivity::class.java
                )
            )
        }

        // There are three routes. A blank external URL opens the in-app change-password screen. If
        // isExternalChangePW is set, the system browser opens with the user's details. Otherwise
        // RegisterRealActivity shows the URL with AppendDetails set.
        binding.btnChangePassword.setOnClickListener {
            if (ServersRepository.currentServer.externalChangePW.isNullOrBlank()) {
                val intent = Intent(activity, ChangePasswordActivity::class.java)
                startActivity(intent)
            } else if (ServersRepository.currentServer.isExternalChangePW) {
                var url = ServersRepository.currentServer.externalChangePW

                url = if (url!!.endsWith("/")) url.dropLast(1) else url
                val userName = UserRepository.accounts.firstOrNull()?.userName
                val accountId = UserRepository.accounts.firstOrNull()?.accountId

                url = "$url?username=$userName&id=$accountId"
                url = if (!url.startsWith("http://") && !url.startsWith("https://"))
                    "http://$url"
                else
                    url

                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

                // startActivity throws when no app can handle the view intent. That case only
                // shows a short error toast.
                try {
                    startActivity(browserIntent)
                } catch (e: Exception) {
                    Toast.makeText(ATraderApp.appContext, getString(R.string.error), Toast.LENGTH_SHORT)
                        .show()
                }

            } else {//Change Password with Web View
                val intent = Intent(activity, RegisterRealActivity::class.java)
                intent.putExtra("URL", ServersRepository.currentServer.externalChangePW)
                intent.putExtra("AppendDetails", "true")
                intent.putExtra("IntentTitle", R.string.change_password)
                startActivity(intent)
            }
        }

        binding.llProfile.setOnClickListener {
            startActivity(Intent(activity, ProfileActivity::class.java))
        }

        binding.btnDeleteMyUser.setOnClickListener {
            showConfirmDialog()
        }

        update2faBtn()

        // By the time the click arrives, the checkbox has already toggled itself. Disabling needs
        // confirmation. "No" calls update2faBtn to put the box back to the stored state, and "Yes"
        // sends the toggle.
        binding.chb2fa.setOnClickListener {

            if (AppManager.instance.twoFactorAuthenticationEnabled) {
                //Ask again if twoFA enable
                val message = getString(R.string.disable_twofa_confirm)
                activity?.let { it1 ->
                    AlertDialog.Builder(it1)
                        .setTitle(getString(R.string.btn_confirmation))
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.btn_yes)) { dialog, id ->
                            dialog.cancel()
                            update2fa()
                        }
                        .setNegativeButton(getString(R.string.btn_no)) { dialog, id ->
                            update2faBtn()
                        }
                        .show()
                }
            } else {
                update2fa()
            }
        }

        // Shows the stored default as Double.toString. A default of 0.0 appears as "0.0" until a
        // +/- step reformats it to two decimals.
        binding.etOneClickAmount.setText(ATraderApp.prefs.pull("oneClickDefaultAmount", 0.0).toString())
        binding.etOneClickAmount.addTextChangedListener(OneClickAmountTextWatcher())
        setupLongPressActions()




        // Checked once for strong biometrics. The result both hides the fingerprint row and gates
        // the prompt in the listener below.
        val canAuthenticate = BiometricManager.from(ATraderApp.appContext)
            .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        if (canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS) {
            binding.clFingerPrinter.visibility = View.VISIBLE
        } else {
            binding.clFingerPrinter.visibility = View.GONE
        }
        binding.chbBiometric.isChecked = ATraderApp.prefs.pull("isBiometricEnabled", false)
        // The flag is saved as true before authentication. If the prompt fails,
        // disableBiometricChb unchecks the box. That change fires this listener again and saves
        // false.
        binding.chbBiometric.setOnCheckedChangeListener { compoundButton, b ->
            ATraderApp.prefs.push("isBiometricEnabled", b)
            if (b && canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS) {
                showBiometricPrompt()
            }
        }



        binding.llTnc.setOnClickListener {
            val intent = Intent(activity, WebViewActivity::class.java)
            // Each web link uses the server's URL and falls back to a fixed page when the server
            // value is null or empty. The result is passed to WebViewActivity with a title.
            val url = ServersRepository.currentServer.eulaURL.orEmpty().ifEmpty { "https://vendor.example/eula-terms-and-conditions.html" }
            intent.putExtra("url", url)
            intent.putExtra("title", getString(R.string.ark_trader_terms_and_condition))
            startActivity(intent)
        }

        binding.llHelp.setOnClickListener {
            val intent = Intent(activity, WebViewActivity::class.java)
            val url = ServersRepository.currentServer.helpURL.orEmpty().ifEmpty{ "https://help.vendor.example/knowledgebase/list/index/1/desktop" }
            intent.putExtra("url", url)
            intent.putExtra("title", getString(R.string.help))
            startActivity(intent)
        }

        binding.llPricacyPolicy.setOnClickListener {
            val intent = Intent(activity, WebViewActivity::class.java)
            val url = ServersRepository.currentServer.privacyURL.orEmpty().ifEmpty{ "https://vendor.example/privacy-policy.html" }
            intent.putExtra("url", url)
            intent.putExtra("title", getString(R.string.privacy_policy))
            startActivity(intent)
        }

        binding.chbQuoteGrouping.isChecked = ATraderApp.prefs.pull("isQuoteGrouping", false)
        binding.chbQuoteGrouping.setOnCheckedChangeListener { compoundButton, b ->
            ATraderApp.prefs.push("isQuoteGrouping", b)
        }

        binding.chbStickyScript.isChecked = ATraderApp.prefs.pull("isStickyScript", true)
        binding.chbStickyScript.setOnCheckedChangeListener { compoundButton, b ->
            ATraderApp.prefs.push("isStickyScript", b)
            // The preference is saved before updateStickyScript is called, so that call reads the
            // new value.
            ATraderApp.mainActivity.updateStickyScript()
        }

        // Runs at the end so the rows match the settings and user loaded at this point. Both
        // methods are public so they can be called again later.
        setProfileMenuVisibility()
        setProfileDeleteMenuVisibility()
    }

    /**
     * Each button holds its own repeating timer. Pressing starts it and lifting or cancelling
     * stops it, so the amount keeps stepping by 0.1 while the button is held. The minus side stops
     * at 0.00, and the plus side has no real cap.
     */
    private fun setupLongPressActions() {

        val amountMinus =
            increaseIntegerOnTickAmount(binding.etOneClickAmount, 0.1, "-", 0.00)
        binding.bAmountMinus.setOnTouchListener { view, event ->
            view?.parent?.requestDisallowInterceptTouchEvent(true)
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    amountMinus.start()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    amountMinus.cancel()
                }
            }
            // Passes the event on to the view's own handling, so the button's pressed state and
            // click behavior stay in place.
            view?.onTouchEvent(event) ?: true
        }

        val amountPlus =
            increaseIntegerOnTickAmount(binding.etOneClickAmount, .1, "+", Double.MAX_VALUE)
        binding.bAmountAdd.setOnTouchListener { view, event ->
            view?.parent?.requestDisallowInterceptTouchEvent(true)
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    amountPlus.start()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    amountPlus.cancel()
                }
            }
            view?.onTouchEvent(event) ?: true
        }
    }

    /**
     * Convert language codes to display names when displaying
     */
    private fun getDisplayLanguageName(lang: String?): String {
        // Any code other than the five listed, including null, falls back to "English".
        return when (lang) {
            "en" -> "English"
            "zh" -> "中国人"
            "hi" -> "हिंदी"
            "ar" -> "العربية"
            "es" -> "Spanish"
            else -> "English"
        }
    }

    /**
     * Convert display names to language codes when selecting
     */
    internal fun getLocaleCode(lang: String?): String {
        // The reverse of getDisplayLanguageName. An unknown name maps to "en".
        return when (lang) {
            "English" -> "en"
            "العربية" -> "ar"
            "中国人" -> "zh"
            "हिंदी" -> "hi"
            "Spanish" -> "es"
            else -> "en"
        }
    }

    /**
     * The host must be a BaseActivity. An empty password shows an error and leaves the dialog
     * open. Otherwise the progress HUD is shown and deleteMyUser is called with a callback that
     * holds the dialog and the activity.
     */
    private fun showConfirmDialog() {
        activity?.run {
            val baseActivity = this as BaseActivity
            val dialogBinding = DialogConfirmPasswordBinding.inflate(this@SettingsFragment.layoutInflater)

            val mainDialog =
                AlertDialog.Builder(this).apply { setView(dialogBinding.root) }
            val dialog = mainDialog.create()

            dialogBinding.btnVerify.setOnClickListener {
                if (dialogBinding.etPassword.text.toString().isEmpty()) {
                    baseActivity.showErrorDialog(getString(R.string.error_req_Password))
                    return@setOnClickListener
                }
                baseActivity.showProgressHUD()
                UserRepository.deleteMyUser(
                    dialogBinding.etPassword.text.toString(),
                    DeleteUserCallback(baseActivity, dialog)
                )
            }
            dialog.show()
        }
    }

    /**
     * Only reached from update2fa's success path. That path relies on update2FA having filled
     * UserRepository.update2faResponse, so the !! here depends on that order.
     */
    private fun show2faEnableDialog() {
        activity?.let {
            val baseActivity = it as BaseActivity
            val dialogBinding = DialogSetup2faBinding.inflate(layoutInflater)

            val resp = UserRepository.update2faResponse.value!!.data

            try {
                dialogBinding.tvSecurityCode.text = resp.secretCode
                // Removes the PNG data-URI prefix, ignoring case, leaving the raw Base64 text.
                // Flag 0 is Base64.DEFAULT.
                val qrImgData = resp.qrCodeImage.replace("data:image/png;base64,", "", true)
                val imageBytes = Base64.decode(qrImgData, 0)
                val decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                dialogBinding.imgQrCode.setImageBitmap(decodedImage)
            } catch (ex: IllegalArgumentException) {
                ex.printStackTrace()
            }

            dialogBinding.btnCopy.setOnClickListener { view ->
                val clipboard = baseActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("secret", dialogBinding.tvSecurityCode.text)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(ATraderApp.appContext,getString(R.string.code_copied), Toast.LENGTH_SHORT).show()
            }

            val alertBuilder = AlertDialog.Builder(it)
            alertBuilder.setView(dialogBinding.root)
            val dialog = alertBuilder.create()

            dialog.setCanceledOnTouchOutside(true)
            // An empty code keeps the dialog open with an error. Otherwise VerifyOtpCallback
            // receives the dialog, this fragment and the activity to finish enabling.
            dialogBinding.btnVerify.setOnClickListener {
                if (dialogBinding.etCode.text.toString().isEmpty()) {
                    baseActivity.showErrorDialog(getString(R.string.enter_empty_code))
                    return@setOnClickListener
                }

                baseActivity.showProgressHUD()
                UserRepository.verifyOTPToEnable2FA(
                    dialogBinding.etCode.text.toString(),
                    VerifyOtpCallback(dialog, this@SettingsFragment, baseActivity)
                )
            }

            // Cancelling, including by touching outside the dialog, resets the checkbox to the
            // stored flag. This matters because the click already checked it.
            dialog.setOnCancelListener {
                update2faBtn()
            }
            dialog.show()
        }
    }

    /**
     * The requested state is the opposite of the stored flag. On an empty success message with the
     * flag off, the enable dialog opens and the flag is left unchanged here. With the flag on, it
     * is cleared locally and the checkbox is refreshed.
     */
    private fun update2fa() {
        val updateTo = !AppManager.instance.twoFactorAuthenticationEnabled
        ATraderApp.mainActivity.showProgressHUD()
        UserRepository.update2FA(updateTo, object : RequestCallBack {
            override fun onSuccess(message: String) {
                ATraderApp.mainActivity.hideProgressHUD()
                if (message.isEmpty()) {
                    if (!AppManager.instance.twoFactorAuthenticationEnabled) {
                        show2faEnableDialog()
                    } else {
                        AppManager.instance.twoFactorAuthenticationEnabled = false
                        update2faBtn()
                    }
                } else {
                    var msg = message
                    // A message containing "failed to connect to", matched without regard to case,
                    // is replaced by the localized connection error. Any other server message is
                    // shown as it is.
                    if (message.contains("failed to connect to", true)) {
                        msg = ATraderApp.appContext.getString(R.string.failed_connect_server)
                    }
                    AlertDialog
                        .Builder(ATraderApp.mainActivity)
                        .setTitle(AppManager.instance.currentServerName)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok) { dialog, which ->
                            dialog.cancel()
                        }
                        .show()
                }
            }

            override fun onFailure(t: Throwable) {
                ATraderApp.mainActivity.hideProgressHUD()
                AppManager.instance.showError(t, null)
            }

        })
    }

    /**
     * Makes the checkbox show the stored two-factor flag. It is called after every path that may
     * leave the box out of step.
     */
    fun update2faBtn() {
        binding.chb2fa.isChecked = AppManager.instance.twoFactorAuthenticationEnabled
    }
    /**
     * Starts an encryption cipher under a fixed key alias and binds it to the prompt. Success goes
     * to encryptAndStorePassword and failure goes to disableBiometricChb. The host must be an
     * AppCompatActivity.
     */
    fun showBiometricPrompt() {
        cryptographyManager = CryptographyManager()
        //Cipher that will be used in this authentication attempt
        val cipher = cryptographyManager.getInitializedCipherForEncryption("biometric_ark_encryption_key")
        //Create biometric prompt
        activity?.let { activity ->

            val promptInfo = BiometricPromptUtils.createPromptInfo(activity as AppCompatActivity)
            val biometricPrompt = BiometricPromptUtils.createBiometricPrompt(activity as AppCompatActivity,
                this::encryptAndStorePassword, this::disableBiometricChb
            )
            biometricPrompt.authenticate(promptInfo, BiometricPrompt.CryptoObject(cipher))
        }
    }

    /**
     * Uses the cipher that the prompt unlocked to encrypt the stored password. It saves the result
     * under "ciphertext_wrapper" in the private "biometric_prefs" store. If the result has no
     * cipher, only the flag is saved.
     */
    internal fun encryptAndStorePassword(authResult: BiometricPrompt.AuthenticationResult) {
        ATraderApp.prefs.push("isBiometricEnabled", true)
        authResult.cryptoObject?.cipher?.apply {
            val password: String = ATraderApp.prefs.pull("password","")
            val encryptedServerResponse = cryptographyManager.encryptData(password,this)
            cryptographyManager.persistCiphertextWrapperToSharedPrefs(encryptedServerResponse, ATraderApp.appContext,
                "biometric_prefs", Context.MODE_PRIVATE, "ciphertext_wrapper")
        }
    }

    internal fun disableBiometricChb(errorString: String) {
        binding.chbBiometric.isChecked = false
        ATraderApp.prefs.push("isBiometricEnabled", false)
    }

    /**
     * Shows the language intro, and its completion callback chains to the 2FA intro. The seen flag
     * is written only by introScreenClicked, the last link, so both steps repeat on each view
     * creation until that callback runs.
     */
    private fun showIntro() {
        val targets = ATraderApp.mainActivity.setIntroTargetsView(
            binding.spLanguage,
            ATraderApp.appContext.getString(R.string.language_intro_Tittle),
            ATraderApp.appContext.getString(R.string.language_intro_Description)
        )

        if (!ATraderApp.prefs.pull("ENABLE_2F_INTRO_SEEN", false))
            ATraderApp.mainActivity.showIntroScreens(targets, this::showIntroBtn2fa)
    }

    internal fun showIntroBtn2fa() {
        val targets = ATraderApp.mainActivity.setIntroTargetsView(
            binding.chb2fa,
            ATraderApp.appContext.getString(R.string.enable_2fa_intro_Tittle),
            ATraderApp.appContext.getString(R.string.enable_2fa_intro_Description)
        )

        if (!ATraderApp.prefs.pull("ENABLE_2F_INTRO_SEEN", false))
            ATraderApp.mainActivity.showIntroScreens(targets, this::introScreenClicked)
    }

    internal fun introScreenClicked() {
        //Save that intro Screens had been seen
        ATraderApp.prefs.push("ENABLE_2F_INTRO_SEEN", true)
    }

    /**
     * Tints the row icons to match the stored theme: white in night mode, black otherwise.
     */
    private fun setDarkMode() {
        if (ATraderApp.prefs.pull("is_night_mode", false)) {
            binding.ivchangePassword.setTint(R.color.white)
            binding.ivchangePasswordArrow.setTint(R.color.white)
            binding.ivDeleteProfileArrow.setTint(R.color.white)
            binding.ivDeleteProfile.setTint(R.color.white)
            binding.iv2fa.setTint(R.color.white)
            binding.ivFingerPrinter.setTint(R.color.white)
            binding.ivLanguage.setTint(R.color.white)
            binding.ivTheme.setTint(R.color.white)
            binding.ivKeepAwake.setTint(R.color.white)
            binding.ivOneClick.setTint(R.color.white)
            binding.ivSounds.setTint(R.color.white)
            binding.ivUpdateFrequency.setTint(R.color.white)
            binding.ivTnc.setTint(R.color.white)
            binding.ivTncArrow.setTint(R.color.white)
            binding.ivHelp.setTint(R.color.white)
            binding.ivHelpArrow.setTint(R.color.white)
            binding.ivPricacyPolicy.setTint(R.color.white)
            binding.ivPricacyPolicyArrow.setTint(R.color.white)
            binding.ivQuoteGrouping.setTint(R.color.white)
            binding.ivStickyScript.setTint(R.color.white)
            binding.ivProfilePasswordArrow.setTint(R.color.white)
            binding.ivOpenFromLeft.setTint(R.color.white)
        } else {
            binding.ivchangePassword.setTint(R.color.black)
            binding.ivchangePasswordArrow.setTint(R.color.black)
            binding.ivDeleteProfileArrow.setTint(R.color.black)
            binding.ivDeleteProfile.setTint(R.color.black)
            binding.iv2fa.setTint(R.color.black)
            binding.ivFingerPrinter.setTint(R.color.black)
            binding.ivLanguage.setTint(R.color.black)
            binding.ivTheme.setTint(R.color.black)
            binding.ivKeepAwake.setTint(R.color.black)
            binding.ivOneClick.setTint(R.color.black)
            binding.ivSounds.setTint(R.color.black)
            binding.ivUpdateFrequency.setTint(R.color.black)
            binding.ivTnc.setTint(R.color.black)
            binding.ivTncArrow.setTint(R.color.black)
            binding.ivHelp.setTint(R.color.black)
            binding.ivHelpArrow.setTint(R.color.black)
            binding.ivPricacyPolicy.setTint(R.color.black)
            binding.ivQuoteGrouping.setTint(R.color.black)
            binding.ivStickyScript.setTint(R.color.black)
            binding.ivProfilePasswordArrow.setTint(R.color.black)
            binding.ivOpenFromLeft.setTint(R.color.black)
        }
    }

    /**
     * Arabic is compared without regard to case. For that language the row arrows point left to
     * suit the right-to-left layout.
     */
    private fun setIconForLanguage() {
        val isArabic = AppManager.instance.currentLanguage().equals("ar", true)

        if (isArabic) {
            binding.ivProfilePasswordArrow.setImageResource(R.drawable.arrow_left)
            binding.ivchangePasswordArrow.setImageResource(R.drawable.arrow_left)
            binding.ivDeleteProfileArrow.setImageResource(R.drawable.arrow_left)
            binding.ivTncArrow.setImageResource(R.drawable.arrow_left)
            binding.ivHelpArrow.setImageResource(R.drawable.arrow_left)
            binding.ivPricacyPolicyArrow.setImageResource(R.drawable.arrow_left)
        } else {
            binding.ivProfilePasswordArrow.setImageResource(R.drawable.arrow_right)
            binding.ivchangePasswordArrow.setImageResource(R.drawable.arrow_right)
            binding.ivDeleteProfileArrow.setImageResource(R.drawable.arrow_right)
            binding.ivTncArrow.setImageResource(R.drawable.arrow_right)
            binding.ivHelpArrow.setImageResource(R.drawable.arrow_right)
            binding.ivPricacyPolicyArrow.setImageResource(R.drawable.arrow_right)
        }
    }

    /**
     * Tints the image with a color resource
     */
    fun ImageView.setTint(@ColorRes colorRes: Int) {
        ImageViewCompat.setImageTintList(
            this,
            ColorStateList.valueOf(ContextCompat.getColor(context, colorRes))
        )
    }

    /**
     * Builds a timer that never finishes on its own, with Long.MAX_VALUE as its length and 100 ms
     * ticks. Each tick does one step, and only cancel() stops it. Any operation other than "+"
     * steps downward.
     */
    private fun increaseIntegerOnTickAmount(
        view: EditText,
        value: Double,
        operation: String,
        maxAmount: Double
    ): CountDownTimer {
        var tickValue = 100L
        return object : CountDownTimer(Long.MAX_VALUE, tickValue) {
            override fun onTick(millisUntilFinished: Long) {

                // Each step runs through runOnUiThread so the EditText is only changed on the UI
                // thread.
                ATraderApp.mainActivity.runOnUiThread {
                    if (operation == "+") {
                        tickValue -= 5
                        increaseIntegerAmount(view, value, maxAmount)
                    } else {
                        tickValue += 5
                        decreaseIntegerAmount(view, value, maxAmount)
                    }
                }
            }

            override fun onFinish() {

            }
        }
    }

    /**
     * Does nothing when the text is empty or already at or above the limit. Otherwise it adds
     * count and formats with two decimals in US style. For example, "2.35" plus 0.1 becomes
     * "2.45".
     */
    fun increaseIntegerAmount(view: EditText, count: Double, limit: Double) {
        var amountString = view.text.toString()
        if (amountString.isNotEmpty() && amountString.doubleOrZero() < limit) {
            amountString = String.format(
                Locale.US,
                "%.2f",
                BigDecimal(amountString.doubleOrZero()).add(BigDecimal(count)).doubleOrZero()
            )
        } else {
            return
        }

        view.setText(amountString)
    }

    /**
     * Does nothing on empty text or at or below the limit. A result of zero or less is replaced by
     * the limit. With limit 0.00, "0.05" becomes "0.00", "0.10" becomes "0.00", and "1.00" becomes
     * "0.90".
     */
    fun decreaseIntegerAmount(view: EditText, count: Double, limit: Double) {
        val amountString = view.text.toString()
        if (amountString.isNotEmpty() && amountString.doubleOrZero() > limit) {
            val number = BigDecimal(amountString.doubleOrZero()).subtract(BigDecimal(count))
            if (number <= BigDecimal.ZERO) {
                view.setText(String.format(Locale.US, "%.2f", limit))
            } else {
                view.setText(String.format(Locale.US, "%.2f", number.doubleOrZero()))
            }
        } else {
            return
        }
    }

    /**
     * Shows the profile row only when the public setting "enableEditProfile" equals "true",
     * ignoring case. If the setting is missing, the row's current visibility is left unchanged.
     */
    fun setProfileMenuVisibility() {
        if (::binding.isInitialized) {
            val publicSetting = PublicSettingRepository.dataList.firstOrNull { it.key == "enableEditProfile" }
            if (publicSetting != null) {
                val editProfileEnabled = publicSetting.value.equals("true", true)
                if (editProfileEnabled)
                    binding.llProfile.visibility = View.VISIBLE
                else
                    binding.llProfile.visibility = View.GONE
            }
        }
    }

    /**
     * The delete-my-user row is visible only when the current user is a demo account.
     */
    fun setProfileDeleteMenuVisibility() {
        if (::binding.isInitialized) {
            if (AppManager.instance.currentUser().demo)
                binding.llDeleteProfile.visibility = View.VISIBLE
            else
                binding.llDeleteProfile.visibility = View.GONE
        }
    }

    /**
     * Returns the settings navigation id so BaseFragment can identify this screen.
     */
    override fun screenId(): Long {
        return Constants.NAV_ID_SETTING
    }

}
