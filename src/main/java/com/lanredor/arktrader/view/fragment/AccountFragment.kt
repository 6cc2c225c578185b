/*
 * Shows each of the user's accounts as a text row, adding balance, credit, equity, free margin and
 * margin level once FSRepository holds standings for that account. Rows are rebuilt on each
 * emission of accountsFs, and refresh asks the server for new standings; ListScreenFragment runs
 * refresh on creation and each time the screen is shown again.
 */
package com.lanredor.arktrader.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.repository.FSRepository
import com.lanredor.arktrader.data.repository.UserRepository
import com.lanredor.arktrader.view.BaseActivity

/** The user's accounts, each with its financial standing from the server. */
class AccountFragment : ListScreenFragment(R.string.accounts, Constants.NAV_ID_ACCOUNTS) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This observer is registered before super.onViewCreated calls refresh, so it is in place
        // before the first request goes out.
        FSRepository.accountsFs.observe(viewLifecycleOwner) { standings ->
            show(UserRepository.accounts) { account ->
                TextView(context).apply {
                    setPadding(0, 16, 0, 16)
                    val fs = standings[account.id]
                    val money = { v: Double -> account.currencySign + AppManager.getInstance().formatMoney(v) }
                    // An account missing from the standings map shows only its accountString().
                    text = if (fs == null) account.accountString() else getString(
                        R.string.account_figures, account.accountString(), money(fs.balance), money(fs.credit),
                        money(fs.equity), money(fs.freeMargin), AppManager.getInstance().formatSummaryValue(fs.marginLevel)
                    )
                }
            }
        }
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * With no BaseActivity, answer gets a null receiver: it skips hiding the HUD but still shows
     * errors.
     */
    override fun refresh() = FSRepository.getAccountsFS((activity as? BaseActivity).answer())
}
