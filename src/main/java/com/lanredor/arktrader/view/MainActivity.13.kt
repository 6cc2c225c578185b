/*
 * Drives the main screen's account summary refresh, navigation selection and action-mode status
 * bar colour. restart asks every summary value and label view to lay out again, then puts the
 * quotes fragment in the container and marks it as the current drawer entry. selectedPosition
 * changes only through setSelectionPosition, which also updates the slider. A permission result
 * for request code 1 starts the APK download from the current server. ActionBarCallBack tints the
 * status bar while action mode is open and makes it transparent when it closes.
 */
package com.lanredor.arktrader.view

import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.databinding.AccountSummaryBinding
import com.lanredor.arktrader.interfaces.TermsClickListener
import java.util.Observer
import kotlinx.coroutines.launch

// Members used here and declared elsewhere in the class:
//   val binding: ActivityMainBinding
//   private val mQuotesFragment: QuotesFragment
//   var currentFragment: Fragment?
class MainActivity : BaseActivity(), View.OnClickListener, Observer, TermsClickListener {

    /**
     * Set up elsewhere in the class; restart reads it, so calling restart before it is assigned
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var summaryBinding: AccountSummaryBinding

    /**
     * Starts at 1L and is written only through setSelectionPosition; restart compares it with
     * Constants.NAV_ID_CHART.
     */
    var selectedPosition: Long = 1L
        private set

    fun showCanNotDeleteAlert() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.alert))
            .setMessage(getString(R.string.you_can_t_remove_selected_account_from_saved_list))
            .setPositiveButton(android.R.string.ok) { _, _ -> }.show()
    }

    /**
     * Each text view and its label gets a layout pass so changed content is measured again.
     */
    fun restart() {
        summaryBinding.tvPl.requestLayout()
        summaryBinding.tvBonus.requestLayout()
        summaryBinding.tvEquity.requestLayout()
        summaryBinding.tvAssets.requestLayout()
        summaryBinding.tvCredit.requestLayout()
        summaryBinding.tvBalance.requestLayout()
        summaryBinding.tvFreeMargin.requestLayout()
        summaryBinding.tvAccount.requestLayout()
        summaryBinding.tvHoldingMargin.requestLayout()
        summaryBinding.tvMarginLevel.requestLayout()
        summaryBinding.tvTotalValue.requestLayout()
        summaryBinding.tvUsedMargin.requestLayout()
        summaryBinding.lblPl.requestLayout()
        summaryBinding.lblBonus.requestLayout()
        summaryBinding.lblEquity.requestLayout()
        summaryBinding.lblAssets.requestLayout()
        summaryBinding.lblCredit.requestLayout()
        summaryBinding.lblBalance.requestLayout()
        summaryBinding.lblFreeMargin.requestLayout()
        summaryBinding.lblAccount.requestLayout()
        summaryBinding.lblHoldingMargin.requestLayout()
        summaryBinding.lblMarginLevel.requestLayout()
        summaryBinding.lblTotal.requestLayout()
        summaryBinding.lblUsedMargin.requestLayout()
        // Return to the quotes screen once the summary views are re-laid out
        lifecycleScope.launch {
            // The fourth argument uses selectedPosition before setSelectionPosition overwrites it
            // below, so it reflects whether the chart entry was selected when restart ran.
            addOrReplaceFragment(mQuotesFragment, currentFragment, true,
                selectedPosition == Constants.NAV_ID_CHART, R.id.container)
            currentFragment = mQuotesFragment
            setSelectionPosition(Constants.NAV_ID_QUOTES)
            mQuotesFragment.refreshQuotesTabs()
        }
    }

    //region overridden methods
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // grantResults can be empty if the request was interrupted; only the first entry is
            // checked.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                AppManager.getInstance().downloadAPK(ServersRepository.currentServer.getAndroidURL())
        }
    }

    //endregion

    //region private methods
    private fun setSelectionPosition(position: Long, isSliderSelectionRequired: Boolean = true, fireOnClick: Boolean = false) {
        Log.e("SELECTION DRAWER >> ", "$position")
        // Stored before the slider is touched, so it keeps the new value even if the slider call
        // fails.
        selectedPosition = position
        if (isSliderSelectionRequired) {
            // Deselecting first leaves only the new entry selected; any exception from the slider
            // is dropped.
            try {
                binding.slider.selectExtension.deselect()
                binding.slider.setSelection(position, fireOnClick)
            } catch (e: Exception) {

            }
        }
    }

    private fun setCurrentUserToDrawer() {
    }

    inner class ActionBarCallBack : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Uses the theme's colorPrimaryDark, or the colour resource when the attribute does
            // not resolve.
            window.statusBarColor = this@MainActivity.getThemeColor(R.attr.colorPrimaryDark, ContextCompat.getColor(this@MainActivity, R.color.colorPrimaryDark))
            return true
        }

        /**
         * False tells the framework the menu was not changed; no item clicks are handled either.
         */
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            // Resets the status bar to transparent once action mode ends.
            window.statusBarColor = Color.TRANSPARENT
        }

        private fun Context.getThemeColor(@AttrRes attrRes: Int, @ColorInt defColor: Int = 0): Int {
            TypedValue().apply {
                // With resolveRefs true, a nonzero resourceId means the attribute points to a
                // colour resource, which is looked up for this theme. Otherwise data holds the
                // colour itself; for example, a literal #FF0000 gives resourceId 0 and data
                // 0xFFFF0000. If the attribute is missing, defColor is returned.
                return if (this@getThemeColor.theme.resolveAttribute(attrRes, this, true)) {
                    if (resourceId != 0) ResourcesCompat.getColor(resources, resourceId, this@getThemeColor.theme) else data
                } else {
                    defColor
                }
            }
        }
    }

    //endregion

}
