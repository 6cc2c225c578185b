/*
 * These are the settings screen's listeners and request callbacks. Two of them write a pref as the
 * user changes a control. The other two take a server reply, hide the progress indicator, and
 * either show the reply as an error or apply the change. In both callbacks, a success with a
 * non-empty message is treated as a refusal and shown, not applied.
 */
package com.lanredor.arktrader.view.fragment

import android.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.utils.UtilsGeneral.Companion.doubleOrZero
import com.lanredor.arktrader.view.BaseActivity
import com.lanredor.arktrader.view.LoginActivity

/** The chosen update frequency (an index into the frequency list) is kept and used by the feed. */
class FrequencySelectedListener : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The choice is held on AppManager for the running session and also pushed to prefs under
        // updateFrequencyId.
        AppManager.getInstance().updateFrequencyId = position
        ATraderApp.prefs.push("updateFrequencyId", position)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) = Unit
}

/** Keeps the one-click default amount as typed. */
class OneClickAmountTextWatcher : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // This runs on every edit, so the pref follows each keystroke; the text goes through
        // doubleOrZero before it is stored.
        ATraderApp.prefs.push("oneClickDefaultAmount", s.toString().doubleOrZero())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
}

/** The user is deleted: back to the login screen; a refusal is shown. */
class DeleteUserCallback(private val activity: BaseActivity, private val dialog: AlertDialog) : RequestCallBack {
    override fun onSuccess(message: String) {
        activity.hideProgressHUD()
        dialog.dismiss()
        // A non-empty message is a refusal, so the user stays on the screen; the dialog was
        // already dismissed above.
        if (message.isNotEmpty()) activity.showErrorDialog(message)
        else {
            // The saved password is blanked before the screen is swapped for LoginActivity.
            ATraderApp.prefs.push("password", "")
            activity.openActivityWithFinish(LoginActivity::class.java, true)
        }
    }

    override fun onFailure(th: Throwable) {
        activity.hideProgressHUD()
        // On a failure the dialog is left open, unlike the success path.
        activity.showErrorDialog(th.message.orEmpty())
    }
}

/** The code enabled two-factor authentication: the box stays checked. */
class VerifyOtpCallback(
    private val dialog: AlertDialog,
    private val fragment: SettingsFragment,
    private val activity: BaseActivity
) : RequestCallBack {
    override fun onSuccess(message: String) {
        activity.hideProgressHUD()
        // A refusal leaves the dialog open and the flag unchanged.
        if (message.isNotEmpty()) {
            activity.showErrorDialog(message)
            return
        }
        // The flag is set before update2faBtn is called, and only on an empty message.
        AppManager.getInstance().twoFactorAuthenticationEnabled = true
        dialog.dismiss()
        fragment.update2faBtn()
    }

    override fun onFailure(th: Throwable) {
        activity.hideProgressHUD()
        activity.showErrorDialog(th.message.orEmpty())
    }
}
