/*
 * Checks the current and new password fields locally, then asks UserRepository to change the
 * password while progress shows. On success it hides progress, stores the new password under the
 * preference key "password", toasts and closes. On failure it shows the error message in a dialog.
 */
package com.lanredor.arktrader.view

import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.repository.UserRepository

/** Changes the user's password on the server: the current one, the new one twice. */
class ChangePasswordActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        title = getString(R.string.change_password)
        val old = findViewById<EditText>(R.id.et_old_password)
        val new = findViewById<EditText>(R.id.et_new_password)
        val confirm = findViewById<EditText>(R.id.et_confirm_password)
        findViewById<android.view.View>(R.id.btn_change_password).setOnClickListener {
            val password = new.text.toString()
            // Only emptiness is checked here; an empty confirm with a non-empty new password fails
            // at the next check as a mismatch.
            if (old.text.isEmpty() || password.isEmpty()) return@setOnClickListener showErrorDialog(getString(R.string.error_req_Password))
            if (password != confirm.text.toString()) return@setOnClickListener showErrorDialog(getString(R.string.passwords_do_not_match))
            showProgressHUD()
            UserRepository.changePassword(old.text.toString(), password, object : RequestCallBack {
                override fun onSuccess(message: String) {
                    hideProgressHUD()
                    // Stored only after the server accepts, so the saved value never runs ahead of
                    // the server's.
                    ATraderApp.prefs.push("password", password)
                    // The application context keeps the toast valid after finish closes this
                    // screen.
                    Toast.makeText(ATraderApp.appContext, getString(R.string.password_changed), Toast.LENGTH_SHORT).show()
                    finish()
                }

                // A throwable without a message gives an empty dialog text.
                override fun onFailure(th: Throwable) = showErrorDialog(th.message.orEmpty())
            })
        }
    }
}
