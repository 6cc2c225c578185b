/*
 * Fills a server spinner from ServersRepository, fetching the list once when none is stored, and
 * keeps the repository's current server in step with the selection. The login button saves the
 * remember flag and, after an empty-field check, calls handleLoginClick. The verify button sends
 * name, password and code to loginOTP. Results arrive through two LiveData streams. Error messages
 * asking for OTP reveal the code row. A success flag plays the login sound and opens MainActivity.
 */
package com.lanredor.arktrader.view

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.model.realm.ServerRealm
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.utils.SoundManager
import com.lanredor.arktrader.view.viewmodel.LoginViewModel

/**
 * Login: pick a server from the fetched list, enter user name and password; a user who needs a
 * one-time code enters it next. Success opens the main screen.
 */
class LoginActivity : BaseActivity() {
    private lateinit var viewModel: LoginViewModel
    private lateinit var serverSpinner: Spinner
    private lateinit var userName: EditText
    private lateinit var password: EditText
    private lateinit var code: EditText
    private lateinit var codeGroup: View
    private lateinit var error: TextView
    private lateinit var progress: ProgressBar
    /**
     * Mirrors the spinner rows by index, so it is replaced only together with the adapter.
     */
    private var servers: List<ServerRealm> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        viewModel = ViewModelProvider(this)[LoginViewModel::class.java]
        serverSpinner = findViewById(R.id.sp_server)
        userName = findViewById(R.id.et_username)
        password = findViewById(R.id.et_password)
        code = findViewById(R.id.et_otp)
        codeGroup = findViewById(R.id.ll_otp)
        error = findViewById(R.id.tv_login_error)
        progress = findViewById(R.id.pb_login)
        val remember = findViewById<CheckBox>(R.id.cb_remember)
        // Remember is checked by default when no value is stored.
        remember.isChecked = ATraderApp.prefs.pull("autoLogin", true)
        userName.setText(ATraderApp.prefs.pull("username", ""))

        serverSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // servers[position] relies on the adapter having been built from this same list.
                ServersRepository.instance.setCurrentServer(servers[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
        findViewById<Button>(R.id.btn_login).setOnClickListener {
            // Saved before validation, so the choice is kept even when the login fails.
            ATraderApp.prefs.push("autoLogin", remember.isChecked)
            login()
        }
        findViewById<Button>(R.id.btn_verify_otp).setOnClickListener {
            // A blank code shows an error without calling the server.
            if (code.text.isBlank()) showError(getString(R.string.login_enter_code))
            else {
                progress.visibility = View.VISIBLE
                viewModel.loginOTP(userName.text.toString().trim(), password.text.toString(), code.text.toString().trim())
            }
        }

        viewModel.errorLoginResponseLiveData.observe(this) { message ->
            if (message.isEmpty()) return@observe
            progress.visibility = View.GONE
            // The server's OTP demand is recognised by its text, ignoring case; any other message
            // is shown as it came.
            if (message.contains("Required OTP verification", true)) {
                codeGroup.visibility = View.VISIBLE
                code.requestFocus()
                showError(getString(R.string.login_code_sent))
            } else showError(message)
        }
        // false is ignored; failures are reported through the error stream.
        viewModel.loginResponseLiveData.observe(this) { success ->
            if (success) {
                progress.visibility = View.GONE
                // The !! throws if SoundManager has no instance yet.
                SoundManager.instance!!.playSound(this, SoundManager.LOGIN)
                // The session is new, so MainActivity has no saved one to check.
                AppManager.instance.comeFromBackground = false
                openActivityWithFinish(MainActivity::class.java, true)
            }
        }
        showServers()
    }

    /** The stored server list, fetched again when it is still empty. */
    private fun showServers() {
        servers = ServersRepository.instance.getServerList()
        // When the stored list is empty, it is fetched and nothing is shown until the fetch stores
        // servers.
        if (servers.isEmpty()) {
            ServersRepository.instance.getServers(object : RequestCallBack {
                override fun onSuccess(message: String) {
                    // Skipped when the screen is finishing or the fetch stored nothing, so an
                    // empty answer cannot recurse endlessly.
                    if (!isFinishing && ServersRepository.instance.getServerList().isNotEmpty()) showServers()
                }

                override fun onFailure(th: Throwable) {
                    // A failed fetch leaves the spinner empty, so login proceeds without a chosen
                    // server from this screen.
                    showError(getString(R.string.check_network))
                }
            }, true)
            return
        }
        serverSpinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, servers.map { it.companyName })
        // The saved name picks the row; no match gives -1, which falls back to the first server.
        val saved = servers.indexOfFirst { it.companyName == ATraderApp.prefs.pull("selectedServerName", "") }
        serverSpinner.setSelection(saved.coerceAtLeast(0), false)
        // Sets the current server directly, so it is right even if the spinner does not report
        // this selection.
        ServersRepository.instance.setCurrentServer(servers[saved.coerceAtLeast(0)])
    }

    private fun login() {
        val name = userName.text.toString().trim()
        val pass = password.text.toString()
        // The name is trimmed but the password is not, so spaces in a password count.
        if (name.isEmpty() || pass.isEmpty()) {
            showError(getString(R.string.login_empty_fields))
            return
        }
        // A new attempt hides the code row and the old error; if the server asks for OTP again,
        // the error observer shows it.
        codeGroup.visibility = View.GONE
        error.visibility = View.GONE
        progress.visibility = View.VISIBLE
        viewModel.handleLoginClick(name, pass)
    }

    /**
     * Any error also stops the progress bar.
     */
    private fun showError(message: String) {
        progress.visibility = View.GONE
        error.text = message
        error.visibility = View.VISIBLE
    }
}
