/*
 * Hosts the main trading screens: it shows account summary figures read from FSRepository, moves
 * between navigation sections through the slider and setSelectionPosition, and runs logout. As a
 * java.util.Observer, every update call refills the account summary. Logout goes through
 * UserRepository.logout and then openLogin, which marks the user logged out, drops the JedisClient
 * subscription and opens LoginActivity in place of this one. Snackbar messages carry an action key
 * that maps to a tab switch. The eSouk cart and catalogue fragments are swapped by showing and
 * hiding them, and currentFragment tracks the one shown.
 */
package com.lanredor.arktrader.view

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.JedisClient
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.model.User
import com.lanredor.arktrader.data.repository.CashRequestRepository
import com.lanredor.arktrader.data.repository.CreditLoanRepository
import com.lanredor.arktrader.data.repository.FSRepository
import com.lanredor.arktrader.data.repository.GenericPolicyRepository
import com.lanredor.arktrader.data.repository.UserRepository
import com.lanredor.arktrader.databinding.AccountSummaryBinding
import com.lanredor.arktrader.interfaces.TermsClickListener
import com.lanredor.arktrader.utils.SoundManager
import com.google.android.material.snackbar.Snackbar
import java.math.BigDecimal
import java.util.Locale
import java.util.Observable
import java.util.Observer

class MainActivity : BaseActivity(), View.OnClickListener, Observer, TermsClickListener {
    private lateinit var summaryBinding: AccountSummaryBinding
    private var currentFragment: Fragment? = null
    /**
     * While true, showForceChangePwAlert shows nothing.
     */
    private var acceptTermsShowed = false
    /**
     * Starts at 1. showEsoukCart compares it with NAV_ID_CHART to choose the fourth argument
     * passed to addOrReplaceFragment.
     */
    private var selectedPosition = 1L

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
        // the switch sees a live session.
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
     * Ignores which Observable fired and what it sent; any notification refills the whole summary.
     */
    override fun update(observable: Observable?, o: Any?) {
        fillAccountSummary()
    }

    /**
     * Returns the first visible fragment in the manager's list order. If the list is empty or none
     * is visible, it falls back to the quotes fragment.
     */
    private fun getVisibleFragment(): Fragment {
        val fragmentManager = supportFragmentManager
        val fragments = fragmentManager.fragments
        if (fragments.isNotEmpty()) {
            for (fragment in fragments) {
                if (fragment != null && fragment.isVisible)
                    return fragment
            }
        }
        return mQuotesFragment
    }

    fun showSnackBarWithAction(text: String?, action: String) {
        var actionTxt: String = ""
        // Only a non-empty action gets the "check" button text. With an empty action the Snackbar
        // shows a blank action label.
        if (action !== "") {
            actionTxt = ATraderApp.appContext.getString(R.string.snack_check)
        }
        try {
            getVisibleFragment()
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
        setSelectionPosition(Constants.NAV_ID_ALERT, addToBackStack = true)
    }

    fun switchToMailTab() {
        setSelectionPosition(Constants.NAV_ID_MAILS, addToBackStack = true)
    }

    fun switchToTransfer() {
        setSelectionPosition(Constants.NAV_ID_TRANSFER, addToBackStack = true)
    }

    fun switchToChart() {
        setSelectionPosition(Constants.NAV_ID_CHART, addToBackStack = true)
    }

    fun switchToEsouk(currencyId: Int = 0) {
        // The currencyId argument is not read. Selecting the souk clears the cart-view flag, so
        // the catalogue rather than the cart is the active souk view.
        setSelectionPosition(Constants.NAV_ID_SOUK)
        AppManager.instance.setCartView(false)
    }

    fun switchToQuotes() {
        setSelectionPosition(Constants.NAV_ID_QUOTES, addToBackStack = true)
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
        val str = getString(R.string.currency_sign_format)
        return String.format(str, label, sign)
    }

}
