/*
 * Shows or hides the account-summary strip at the bottom of the main screen, driven by stored
 * preference flags. A tap on the summary icon or on the summary bar flips a stored boolean and
 * then calls showHideSummaryBottom. That method reads every flag back and sets the strip's
 * visibility, the icon drawable and the bottom-nav colour, so the preferences, not the current
 * view state, decide the layout. summaryBinding must be assigned before the first redraw that gets
 * past the physical-account check.
 */
package com.lanredor.arktrader.view

import android.view.View
import android.view.animation.Animation
import androidx.core.content.ContextCompat
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.databinding.AccountSummaryBinding
import com.lanredor.arktrader.interfaces.TermsClickListener
import com.cioccarellia.ksprefs.KsPrefs
import java.util.Observer

class MainActivity : BaseActivity(), View.OnClickListener, Observer,
    TermsClickListener {

    /**
     * Holds the rows layoutSummary2 to layoutSummary5; being lateinit, reading it before it is
     * assigned throws.
     */
    private lateinit var summaryBinding: AccountSummaryBinding
    /**
     * Nullable fade animation, replayed on all four rows whenever they are expanded or collapsed.
     */
    private var fadeinAnim: Animation? = null

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_summary_icon -> {
                // Reads with default true and stores the negation, so the first tap on fresh
                // preferences stores false and hides the strip.
                ATraderApp.prefs.push(
                    "isSummaryShowed",
                    !ATraderApp.prefs.pull("isSummaryShowed", true)
                )
                showHideSummaryBottom()
            }

            R.id.ll_summary -> {
                // The expanded flag is flipped before the physical check, so physical users still
                // change the stored value even though no redraw follows.
                ATraderApp.prefs.push(
                    "isSummaryExpanded",
                    !ATraderApp.prefs.pull("isSummaryExpanded", true)
                )

                // Checks the user object here, while showHideSummaryBottom checks the separate
                // "isPhysical" preference.
                if (AppManager.getInstance().currentUser().isPhysical) {
                    return
                }
                showHideSummaryBottom()
            }
        }
    }

    private fun showHideSummaryBottom() {
        val prefs: KsPrefs = ATraderApp.prefs
        val isSummaryShown = prefs.pull("isSummaryShowed", true)
        // Even with the strip switched on, a username listed in quotesOnlyUsers, compared ignoring
        // case, keeps it GONE.
        if (isSummaryShown) {
            // Quotes-only users never see the summary bar
            if (ServersRepository.getCurrentServer().quotesOnlyUsers.contains(
                    prefs.pull(
                        "username",
                        ""
                    ), true
                )
            ) {
                binding.llSummary.visibility = View.GONE
            } else {
                binding.llSummary.visibility = View.VISIBLE
            }
            if (prefs.pull("is_night_mode", false)) {
                binding.ivSummaryIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_summary_dark
                    )
                )
            } else {
                binding.ivSummaryIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_summary_light
                    )
                )
            }
            // When shown, the nav bar uses the common background; when hidden, it takes a
            // theme-specific colour instead.
            binding.bottomNav.setBackgroundColor(getColor(R.color.color_background))
        } else {
            binding.llSummary.visibility = View.GONE
            if (prefs.pull("is_night_mode", false)) {
                binding.bottomNav.setBackgroundColor(getColor(R.color.light_black))
            } else {
                binding.bottomNav.setBackgroundColor(getColor(R.color.light_bg_color))
            }
            binding.ivSummaryIcon.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_summary_up_trans
                )
            )
        }

        // For physical accounts the rows keep whatever visibility they already had.
        if (prefs.pull("isPhysical", false)) {
            return
        }

        // Expanding sets the rows visible before fading them in; collapsing starts the fade first
        // and then sets them GONE.
        if (prefs.pull("isSummaryExpanded", true)) {
            summaryBinding.layoutSummary2.visibility = View.VISIBLE
            summaryBinding.layoutSummary3.visibility = View.VISIBLE
            summaryBinding.layoutSummary4.visibility = View.VISIBLE
            summaryBinding.layoutSummary5.visibility = View.VISIBLE

            summaryBinding.layoutSummary2.startAnimation(fadeinAnim)
            summaryBinding.layoutSummary3.startAnimation(fadeinAnim)
            summaryBinding.layoutSummary4.startAnimation(fadeinAnim)
            summaryBinding.layoutSummary5.startAnimation(fadeinAnim)
        } else {
            summaryBinding.layoutSummary2.startAnimation(fadeinAnim)
            summaryBinding.layoutSummary3.startAnimation(fadeinAnim)
            summaryBinding.layoutSummary4.startAnimation(fadeinAnim)
            summaryBinding.layoutSummary5.startAnimation(fadeinAnim)
            summaryBinding.layoutSummary2.visibility = View.GONE
            summaryBinding.layoutSummary3.visibility = View.GONE
            summaryBinding.layoutSummary4.visibility = View.GONE
            summaryBinding.layoutSummary5.visibility = View.GONE
        }
    }
}
