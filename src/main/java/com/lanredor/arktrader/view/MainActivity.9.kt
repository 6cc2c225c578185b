/*
 * Fills the account summary panel of the main screen from several shared sources: the current
 * server's settings, saved preferences, the user lists in UserRepository and the figures held in
 * FSRepository.mFs. It works in three passes. The first chooses label wording and which rows are
 * visible. The second finds the selected account and its currency sign to relabel the fields. The
 * third writes the formatted money values, or sends physical accounts to a separate fill method.
 * summaryBinding must be bound before fillAccountSummary runs.
 */
package com.lanredor.arktrader.view

import android.view.View
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.model.User
import com.lanredor.arktrader.data.repository.FSRepository
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.data.repository.UserRepository
import com.lanredor.arktrader.databinding.AccountSummaryBinding
import com.lanredor.arktrader.interfaces.TermsClickListener
import java.util.Observer

/**
 * Main screen activity; it also acts as a click listener, a java.util Observer and a terms click
 * listener, and it owns the binding of the account summary layout.
 */
class MainActivity : BaseActivity(), View.OnClickListener, Observer, TermsClickListener  {

    //Binding
    private lateinit var summaryBinding: AccountSummaryBinding


    /**
     * fill an account summary with data
     */
    fun fillAccountSummary() {

        // Servers that treat commission as premium use different label wording; these texts are
        // replaced again below when a matching account user is found.
        if (ServersRepository.currentServer.commissionAsPremium) {
            summaryBinding.lblEquity.setText(getString(R.string.summary_value))
            summaryBinding.lblFreeMargin.setText(getString(R.string.summary_free_value))
            summaryBinding.lblUsedMargin.setText(getString(R.string.summary_used_value))
            summaryBinding.lblPl.setText(getString(R.string.summary_market_difference))
            summaryBinding.lblAccount.setText(getString(R.string.summary_user))
            summaryBinding.lblCredit.setText(getString(R.string.summary_trust))
            summaryBinding.lblMarginLevel.setText(getString(R.string.summary_value_level))
        }

        // The saved "isPhysical" flag hides the five summary row layouts and the free margin and
        // balance values, leaving only the physical balance label.
        if (ATraderApp.prefs.pull("isPhysical", false)) {
            summaryBinding.layoutSummary1.visibility = View.GONE
            summaryBinding.layoutSummary2.visibility = View.GONE
            summaryBinding.layoutSummary3.visibility = View.GONE
            summaryBinding.layoutSummary4.visibility = View.GONE
            summaryBinding.layoutSummary5.visibility = View.GONE
            summaryBinding.lblBalance.text = String.format("%s%s", getString(R.string.physical_balance), ":")
            summaryBinding.lblFreeMargin.visibility = View.GONE
            summaryBinding.tvFreeMargin.visibility = View.GONE
            summaryBinding.tvBalance.visibility = View.GONE
        } else {
            // Every row is made visible first, so the collapse preference below decides rows 2 to
            // 5 and row 1 always stays shown.
            summaryBinding.layoutSummary1.visibility = View.VISIBLE
            summaryBinding.layoutSummary2.visibility = View.VISIBLE
            summaryBinding.layoutSummary3.visibility = View.VISIBLE
            summaryBinding.layoutSummary4.visibility = View.VISIBLE
            summaryBinding.layoutSummary5.visibility = View.VISIBLE
            summaryBinding.lblBalance.text = String.format("%s%s", getString(R.string.balance), ":")
            summaryBinding.lblFreeMargin.visibility = View.VISIBLE
            summaryBinding.tvFreeMargin.visibility = View.VISIBLE
            summaryBinding.tvBalance.visibility = View.VISIBLE

            // When the preference has never been saved, it defaults to expanded, so all rows show.
            val isExpanded = ATraderApp.prefs.pull("isSummaryExpanded", true)
            if (isExpanded) {
                summaryBinding.layoutSummary2.visibility = View.VISIBLE
                summaryBinding.layoutSummary3.visibility = View.VISIBLE
                summaryBinding.layoutSummary4.visibility = View.VISIBLE
                summaryBinding.layoutSummary5.visibility = View.VISIBLE
            } else {
                summaryBinding.layoutSummary2.visibility = View.GONE
                summaryBinding.layoutSummary3.visibility = View.GONE
                summaryBinding.layoutSummary4.visibility = View.GONE
                summaryBinding.layoutSummary5.visibility = View.GONE
            }
        }

        // An account id of 0 takes the else branch at the end, which writes N/A into every value
        // field.
        if( FSRepository.mFs.getAccountId()!=0L) {
            var selectedAccoutId = ""
            // With no logged-in user id, the account is picked from the user list by the saved
            // SELECTED_ACCOUNT_ID preference. The loop has no break, so the last match wins, and
            // with no match the id stays empty. mUserList must hold a value, because !! throws on
            // null.
            if (AppManager.instance.getLoggedInUserId().isEmpty()) {
                for (user in UserRepository.mUserList.value!!) {
                    if (user.getAccountId()==ATraderApp.prefs.pull("SELECTED_ACCOUNT_ID", "") ) {
                        selectedAccoutId = user.getAccountId()
                    }
                }
            } else {
                // The numeric id is used as text, so 12345L becomes "12345" for the match below.
                selectedAccoutId = FSRepository.mFs.getAccountId().toString()
            }


            //get the currency sign
            val userIterator = UserRepository.accounts.listIterator(UserRepository.accounts.size)
            // The loop below walks the accounts list from its end, so if ids repeat, the entry
            // nearest the end is chosen. If nothing matches, user stays null.
            var user: User? = null
            //Iterate list from the last element and then in reverse order.
            while (userIterator.hasPrevious()) {
                val candidate = userIterator.previous()
                if (candidate.getAccountId() == selectedAccoutId) {
                    user = candidate
                    break
                }
            }


            // With no matching user, the labels keep the text set in the first pass.
            if( user!=null) {
                // A non-empty currency sign is passed with each base label to labelWithSign. The
                // premium-commission block then overrides several of those labels with its
                // alternate wording.
                if( user.getCurrencySign().isNotEmpty()) {
                    summaryBinding.lblBalance.text = labelWithSign(getString(R.string.balance), user.getCurrencySign())
                    summaryBinding.lblTotal.text = labelWithSign(getString(R.string.total_values), user.getCurrencySign())
                    summaryBinding.lblCredit.text = labelWithSign(getString(R.string.credit), user.getCurrencySign())
                    summaryBinding.lblBonus.text = labelWithSign(getString(R.string.bonus), user.getCurrencySign())
                    summaryBinding.lblEquity.text = labelWithSign(getString(R.string.equity), user.getCurrencySign())
                    summaryBinding.lblFreeMargin.text = labelWithSign(getString(R.string.free_margin), user.getCurrencySign())
                    summaryBinding.lblHoldingMargin.text = labelWithSign(getString(R.string.hldg_margin), user.getCurrencySign())
                    summaryBinding.lblBonus.text  = labelWithSign(getString(R.string.history_summary_bonus_no_colon), user.getCurrencySign())
                    summaryBinding.lblUsedMargin.text = labelWithSign(getString(R.string.used_margin), user.getCurrencySign())
                    summaryBinding.lblAssets.text = labelWithSign(getString(R.string.assets_value), user.getCurrencySign())
                    summaryBinding.lblPl.text = labelWithSign(getString(R.string.floating_pl), user.getCurrencySign())

                    if (ServersRepository.currentServer.commissionAsPremium) {
                        summaryBinding.lblEquity.text = labelWithSign(getString(R.string.summary_value2), user.getCurrencySign())
                        summaryBinding.lblFreeMargin.text = labelWithSign(getString(R.string.summary_free_value2), user.getCurrencySign())
                        summaryBinding.lblHoldingMargin.text = labelWithSign(getString(R.string.hldg_margin), user.getCurrencySign())
                        summaryBinding.lblBonus.text = labelWithSign(getString(R.string.history_summary_bonus), user.getCurrencySign())
                        summaryBinding.lblUsedMargin.text = labelWithSign(getString(R.string.summary_used_value2), user.getCurrencySign())
                        summaryBinding.lblPl.text = labelWithSign(getString(R.string.summary_market_difference2), user.getCurrencySign())
                        summaryBinding.lblAccount.text = labelWithSign(getString(R.string.summary_user2), user.getCurrencySign())
                        summaryBinding.lblCredit.text = labelWithSign(getString(R.string.summary_trust2), user.getCurrencySign())
                        summaryBinding.lblMarginLevel.text= labelWithSign(getString(R.string.summary_value_level2), user.getCurrencySign())
                    }
                }else{
                    // With no currency sign, each label is its plain string followed by a colon.
                    summaryBinding.lblBalance.text = getString(R.string.balance)  + ":"
                    summaryBinding.lblTotal.text = getString(R.string.total_values) + ":"
                    summaryBinding.lblCredit.text = getString(R.string.credit)  + ":"
                    summaryBinding.lblBonus.text = getString(R.string.bonus_colon)
                    summaryBinding.lblEquity.text = getString(R.string.equity)  + ":"
                    summaryBinding.lblFreeMargin.text = getString(R.string.free_margin)  + ":"
                    summaryBinding.lblHoldingMargin.text = getString(R.string.holding_margin)  + ":"
                    summaryBinding.lblBonus.text = getString(R.string.history_summary_bonus_no_colon)  + ":"
                    summaryBinding.lblUsedMargin.text = getString(R.string.used_margin) + ":"
                    summaryBinding.lblAssets.text = getString(R.string.assets_value) + ":"
                    summaryBinding.lblPl.text = getString(R.string.floating_pl) + ":"
                }
            }


            // Physical accounts are filled by fillPhysicalAccountSummary with the user and id
            // found above, which may be null or empty. The early return skips the value and colour
            // steps below.
            if (AppManager.instance.currentUser().isPhysical()) {
                fillPhysicalAccountSummary(user, selectedAccoutId)
                return
            }

            // The prefix comes from the matched user. If user is null, the safe call yields null
            // and the string template prints "null" in front of the id.
            summaryBinding.tvAccount.text = "${user?.getAccountIdPrefix()}${selectedAccoutId}"
            summaryBinding.tvUsedMargin.text.trim()
            // Each value is read from FSRepository.mFs and formatted by formatSummaryMoney.
            // Holding margin is the exception: FSRepository.calculateHoldingMargin computes it
            // instead of reading a stored field.
            summaryBinding.tvUsedMargin.text = AppManager.instance.formatSummaryMoney(FSRepository.mFs.getUsedMargin())
            summaryBinding.tvHoldingMargin.text = AppManager.instance.formatSummaryMoney(FSRepository.calculateHoldingMargin())
            summaryBinding.tvBalance.text = AppManager.instance.formatSummaryMoney(FSRepository.mFs.getBalance())
            summaryBinding.tvPl.text = AppManager.instance.formatSummaryMoney(FSRepository.mFs.getTotalPL())
            summaryBinding.tvTotalValue.text = AppManager.instance.formatSummaryMoney(FSRepository.mFs.getTotalValues() )
            summaryBinding.tvAssets.text = AppManager.instance.formatSummaryMoney(FSRepository.mFs.getAssetsValue() )
            summaryBinding.tvFreeMargin.text = AppManager.instance.formatSummaryMoney(FSRepository.mFs.getFreeMargin())
            summaryBinding.tvEquity.text = AppManager.instance.formatSummaryMoney(FSRepository.mFs.getEquity() )
            // Margin level goes through formatSummaryValue, not the money formatter, and gets a
            // percent sign appended.
            summaryBinding.tvMarginLevel.text = AppManager.instance.formatSummaryValue(FSRepository.mFs.getMarginLevel() ) + "%"
            summaryBinding.tvCredit.text = AppManager.instance.formatSummaryMoney(FSRepository.mFs.getCredit() )
            summaryBinding.tvBonus.text = AppManager.instance.formatSummaryMoney(FSRepository.mFs.getBonus())

            // A credit of exactly 0.0 hides the credit label and value with INVISIBLE, which keeps
            // their layout space, so the other rows do not shift.
            if (FSRepository.mFs.getCredit() == 0.0) {
                summaryBinding.tvCredit.setVisibility(View.INVISIBLE)
                summaryBinding.lblCredit.setVisibility(View.INVISIBLE)
            } else {
                summaryBinding.tvCredit.setVisibility(View.VISIBLE)
                summaryBinding.lblCredit.setVisibility(View.VISIBLE)
            }
            // A bonus of exactly 0.0 hides the bonus label and value in the same way.
            if (FSRepository.mFs.getBonus() == 0.0) {
                summaryBinding.tvBonus.setVisibility(View.INVISIBLE)
                summaryBinding.lblBonus.setVisibility(View.INVISIBLE)
            } else {
                summaryBinding.tvBonus.setVisibility(View.VISIBLE)
                summaryBinding.lblBonus.setVisibility(View.VISIBLE)
            }

            // Margin level is compared as a number: 99.5 picks the red colour, while 100 or more
            // picks blue.
            if (FSRepository.mFs.getMarginLevel() < 100) {
                setMarginColor(getResources().getColor(R.color.color_red_200))
            } else {
                setMarginColor(getResources().getColor(R.color.color_blue_200))
            }

        }else{
            // Without an account, every value field shows N/A; labels and row visibility keep what
            // the first pass set.
            summaryBinding.tvAccount.text = "N/A"
            summaryBinding.tvUsedMargin.text = "N/A"
            summaryBinding.tvHoldingMargin.text = "N/A"
            summaryBinding.tvBalance.text = "N/A"
            summaryBinding.tvPl.text = "N/A"
            summaryBinding.tvTotalValue.text = "N/A"
            summaryBinding.tvAssets.text = "N/A"
            summaryBinding.tvFreeMargin.text = "N/A"
            summaryBinding.tvEquity.text = "N/A"
            summaryBinding.tvMarginLevel.text = "N/A"
            summaryBinding.tvCredit.text = "N/A"
            summaryBinding.tvBonus.text = "N/A"
        }


    }

}
