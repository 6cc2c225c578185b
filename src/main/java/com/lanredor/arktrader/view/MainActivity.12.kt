/*
 * Configures the quote action sheet for a tapped symbol, the sticky bar that shows two saved
 * symbols with live prices, and a confirmation dialog for removing a saved login. The sheet reads
 * shared state from AppManager, ATraderApp.prefs and several repository singletons, then sets row
 * visibility in steps where later checks can only hide rows shown earlier. The per-user watchlist
 * lives in prefs under the logged-in user id as symbol ids joined by "|". Sticky-bar setup needs
 * both binding and mainViewModel to be initialized, so updateStickyScript returns early until they
 * are.
 */
package com.lanredor.arktrader.view

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.global.ActionType
import com.lanredor.arktrader.data.global.AlertActionType
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.data.model.realm.UnPwRealm
import com.lanredor.arktrader.data.repository.ChartDataRepository
import com.lanredor.arktrader.data.repository.GenericPolicyRepository
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.data.repository.SoukItemRepository
import com.lanredor.arktrader.data.repository.SymbolsRepository
import com.lanredor.arktrader.data.repository.UnPwRepository
import com.lanredor.arktrader.databinding.ActivityMainBinding
import com.lanredor.arktrader.databinding.PopupQuotesBinding
import com.lanredor.arktrader.interfaces.TermsClickListener
import com.lanredor.arktrader.view.viewmodel.MainActivityViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mikepenz.materialdrawer.model.interfaces.IProfile
import java.util.Locale
import java.util.Observer

/**
 * Besides the members here, the class acts as a click listener, an Observer and a terms listener.
 */
class MainActivity : BaseActivity(), View.OnClickListener, Observer, TermsClickListener {
    lateinit var binding: ActivityMainBinding
    private lateinit var mainViewModel : MainActivityViewModel

    /**
     * Each field holds the last symbol shown in its sticky slot; it is set only when a saved
     * script is found and is not reset when the slot goes back to its add state.
     */
    private var stickScript1: Symbol? = null
    private var stickScript2: Symbol? = null

    /**
     * The sheet is shown first and then filled in, so every visibility rule and click handler
     * below applies to a dialog that is already on screen.
     */
    private fun onStickyClick(symbol: Symbol) {
        val dialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        val dialogBinding: PopupQuotesBinding = PopupQuotesBinding.inflate(layoutInflater)
        dialog.setContentView(dialogBinding.root)
        dialog.show()

        val currentUserId = AppManager.instance.loggedInUserId.toString()

        // loggedInUserId is turned into text first, so this returns only when that text is empty,
        // and then no row gets a click handler.
        if (currentUserId.isEmpty())
            return

        // The watchlist is stored per user as symbol ids joined by "|"
        val watchlist = ATraderApp.prefs.pull(currentUserId, "")
        // Example: a stored "12|7|30" splits to ["12","7","30"], so symbol id 7 matches and the
        // row reads as remove; an empty stored value splits to a single empty item and matches no
        // id.
        val list = ArrayList(watchlist.split("|"))
        if (list.contains(symbol.id.toString()))
            dialogBinding.tvWatchList.text =
                ATraderApp.appContext.getString(R.string.quotes_menu_watch_remove)

        if (AppManager.instance.currentUser().isPhysical()) {
            dialogBinding.llDetails.visibility = View.GONE
        }

        // Counts every loaded symbol whose currencyTypeId is 1, not the user's saved list; with 5
        // such symbols the watchlist row is hidden, with 6 it stays.
        var watchlistSize = SymbolsRepository.symbolsList.filter { x -> x.currencyTypeId == 1 }.size
        if (watchlistSize <= 5) {
            dialogBinding.llWatchlist.visibility = View.GONE
        }

        val window: Window? = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // Runs before the rules below, which change only the trade, eSouk, chart, alert and
        // watchlist rows and never the extra row it hides.
        setupDialogUI(dialogBinding)

        // Without a currency policy the trade and details rows stay on screen but are disabled.
        if (symbol.currencyPolicy == null) {
            dialogBinding.llTrade.isEnabled = false
            dialogBinding.tvTrade.isEnabled = false
            dialogBinding.llDetails.isEnabled = false
            dialogBinding.tvDetails.isEnabled = false
        } else {
            dialogBinding.llTrade.isEnabled = true
            dialogBinding.tvTrade.isEnabled = true
            dialogBinding.llDetails.isEnabled = true
            dialogBinding.tvDetails.isEnabled = true
        }

        // A missing policy counts as allowing both sides, so the symbol's own flags then decide
        // alone.
        val buyOnly = symbol.currencyPolicy?.buyOnly ?: true
        val sellOnly = symbol.currencyPolicy?.sellOnly ?: true


        // Trade and eSouk show only when symbol and policy agree on a side and the symbol is open.
        // Example: symbol buy-only, policy sell-only gives (true && false || false && true), which
        // is false, so both rows are hidden.
        if ((symbol.buyOnly && buyOnly || symbol.sellOnly && sellOnly) && !symbol.closed) {
            dialogBinding.llTrade.visibility = View.VISIBLE
            dialogBinding.llEsouk.visibility = View.VISIBLE

            dialogBinding.dividerTrade.visibility = View.VISIBLE
            dialogBinding.dividerEsouk.visibility = View.VISIBLE
        } else {
            dialogBinding.llTrade.visibility = View.GONE
            dialogBinding.llEsouk.visibility = View.GONE

            dialogBinding.dividerTrade.visibility = View.GONE
            dialogBinding.dividerEsouk.visibility = View.GONE
        }

        // Looks up the current server again on each open and stores it in the shared
        // ServersRepository.currentServer, which other code reading that field will see.
        ServersRepository.currentServer =
            ServersRepository.instance.getServerByName(AppManager.instance.currentServerName)

        if (ServersRepository.currentServer.hideChart)
            dialogBinding.llChart.visibility = View.GONE
        else
            dialogBinding.llChart.visibility = View.VISIBLE

        // Skipped entirely while the generic policy is not initialized; otherwise eSouk is hidden
        // when eSouq is off or no souk is available for this symbol.
        if (GenericPolicyRepository.isPolicyInitialized() &&
            (!GenericPolicyRepository.mGenericPolicy.enableESouq ||
                    !SoukItemRepository.availableSouk(symbol))
        ) {
            dialogBinding.llEsouk.visibility = View.GONE
            dialogBinding.dividerEsouk.visibility = View.GONE
        }

        dialogBinding.tvTitle.text = symbol.name

        if (symbol.description.isBlank())
            dialogBinding.tvDescription.visibility = View.GONE
        else
            dialogBinding.tvDescription.visibility = View.VISIBLE

        dialogBinding.tvDescription.text = symbol.description

        // A second eSouk rule: it is also hidden when the catalogue has no item with this symbol's
        // id.
        val symbolRecords = SoukItemRepository.catalogueItems.filter { x -> x.currencyId == symbol.id }
        if (symbolRecords.isEmpty()) {
            dialogBinding.llEsouk.visibility = View.GONE
            dialogBinding.dividerEsouk.visibility = View.GONE
        }

        // Matches the stored username against the server's quotesOnlyUsers with case ignored; on a
        // match, trading and alerts are removed.
        if (ServersRepository.currentServer.quotesOnlyUsers.contains(
                ATraderApp.prefs.pull(
                    "username",
                    ""
                ), true
            )
        ) {
            dialogBinding.llTrade.visibility = View.GONE
            dialogBinding.llAlert.visibility = View.GONE
        }

        val activity = this

        dialogBinding.llTrade.setOnClickListener {
            val intent = Intent(activity, DoTradeActivity::class.java)
            intent.putExtra("ActionType", ActionType.NEW_TRADE.value)
            intent.putExtra("SymbolId", symbol.id)
            intent.putExtra("SymbolName", symbol.name)
            dialog.dismiss()
            activity.startActivity(intent)
        }

        // Reads the user id and watchlist again at click time, so any change made since the sheet
        // opened is kept.
        dialogBinding.llWatchlist.setOnClickListener {
            val currentUserId = AppManager.instance.loggedInUserId.toString()
            if (ATraderApp.prefs.exists(currentUserId)) {
                val watchlist = ATraderApp.prefs.pull(currentUserId, "")
                val list = ArrayList(watchlist.split("|"))
                // Without this, an empty stored value would leave one empty item, and adding id 7
                // would save "|7" instead of "7".
                if (watchlist == "")
                    list.clear()

                // Toggles membership: an id already present is removed, otherwise it is appended
                // at the end.
                if (list.contains(symbol.id.toString()))
                    list.remove(symbol.id.toString())
                else
                    list.add(symbol.id.toString())

                ATraderApp.prefs.push(currentUserId, list.joinToString("|"))
            } else {
                // No key yet for this user, so the list starts with just this id.
                ATraderApp.prefs.push(currentUserId, symbol.id.toString())
            }
            dialog.dismiss()
            // Runs after the prefs write so the quotes list reflects the new watchlist.
            activity.quotesRefresh()
        }

        dialogBinding.llDetails.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(activity, DetailsActivity::class.java)
            intent.putExtra("SymbolId", symbol.id)
            activity.startActivity(intent)
        }

        dialogBinding.llAlert.setOnClickListener {
            dialog.dismiss()

            val intent = Intent(activity, AddAlertActivity::class.java)
            intent.putExtra("SymbolId", symbol.id)
            intent.putExtra("AlertActionType", AlertActionType.NEW_ALERT.ordinal)
            activity.startActivity(intent)
        }

        // Sets the base script id before switching, so the eSouk screen opens with this symbol.
        dialogBinding.llEsouk.setOnClickListener {
            dialog.dismiss()

            val activity = ATraderApp.mainActivity
            SoukItemRepository.setBaseScriptId(symbol.id)
            activity.switchToEsouk()
        }

        dialogBinding.llChart.setOnClickListener {
            // The chart is reset only when a different symbol is chosen; choosing the same symbol
            // keeps its current state.
            if (symbol.name != ChartDataRepository.chartSymbolName) {
                ATraderApp.mainActivity.mChartViewFragment.resetChart()
                ChartDataRepository.chartSymbolName = symbol.name
            }
            dialog.dismiss()

            val activity = ATraderApp.mainActivity
            // Clears any saved web view bundle before switching, so the chart screen loads afresh.
            activity.mChartViewFragment.setWebViewBundle(null)
            activity.switchToChart()
        }
    }

    /**
     * For Arabic, row arrows point left and the title is right-aligned; night mode swaps the
     * background and tints the icons white.
     */
    private fun setupDialogUI(dialogBinding: PopupQuotesBinding) {
        if (AppManager.instance.currentLanguage().equals("ar", true)) {
            dialogBinding.imgFavor.setImageResource(R.drawable.arrow_left)
            dialogBinding.imgDetails.setImageResource(R.drawable.arrow_left)
            dialogBinding.imgTrade.setImageResource(R.drawable.arrow_left)
            dialogBinding.imgExtra.setImageResource(R.drawable.arrow_left)
            dialogBinding.imgAlert.setImageResource(R.drawable.arrow_left)
            dialogBinding.imgEsouk.setImageResource(R.drawable.arrow_left)
            dialogBinding.imgChart.setImageResource(R.drawable.arrow_left)

            dialogBinding.tvTitle.gravity = Gravity.RIGHT
        }

        if (ATraderApp.prefs.pull("is_night_mode", false)) {
            dialogBinding.clLayout.setBackgroundResource(R.drawable.popup_rounded_bg_night)

            dialogBinding.imgTrade.setColorFilter(ATraderApp.appContext.getColor(R.color.white))
            dialogBinding.imgDetails.setColorFilter(ATraderApp.appContext.getColor(R.color.white))
            dialogBinding.imgFavor.setColorFilter(ATraderApp.appContext.getColor(R.color.white))
            dialogBinding.imgExtra.setColorFilter(ATraderApp.appContext.getColor(R.color.white))
            dialogBinding.imgAlert.setColorFilter(ATraderApp.appContext.getColor(R.color.white))
            dialogBinding.imgChart.setColorFilter(ATraderApp.appContext.getColor(R.color.white))
            dialogBinding.imgEsouk.setColorFilter(ATraderApp.appContext.getColor(R.color.white))
        } else {
            dialogBinding.clLayout.setBackgroundResource(R.drawable.popup_rounded_bg)
        }

        // The label changes when the extra setting is off, but the extra row and its divider are
        // hidden in every case below.
        if (!ATraderApp.prefs.pull("SHOW_HIDE_EXTRA", true)) {
            dialogBinding.tvExtra.text =
                ATraderApp.appContext.getString(R.string.quotes_show_extra)
        }

        dialogBinding.llExtra.visibility = View.GONE
        dialogBinding.dividerExtra.visibility = View.GONE
    }

    /**
     * Public and guarded so it can be called before the view model or binding exist; the bar shows
     * by default when the isStickyScript pref was never set.
     */
    fun updateStickyScript() {
        if (!::mainViewModel.isInitialized || !::binding.isInitialized)
            return

        if (ATraderApp.prefs.pull("isStickyScript", true)) {
            binding.llStickyScript.visibility = View.VISIBLE
            setupStickyScript1()
            setupStickyScript2()
        } else {
            binding.llStickyScript.visibility = View.GONE
        }
    }

    private fun setupStickyScript1() {

        // A null result puts the slot back into its add state.
        val script1 = mainViewModel.getSavedScript("script1")
        if (script1 != null) {
            stickScript1 = script1
            binding.groupAddScript1.visibility = View.GONE
            binding.groupAddScript1Value.visibility = View.VISIBLE

            binding.tvScript1Name.text = script1.name
            // The format string is built from the symbol's decimal digits: with 3 digits and
            // 1.23456 it becomes "%.3f" and shows "1.235"; Locale.US keeps a dot as the decimal
            // separator.
            binding.tvScript1Price.text = String.format(Locale.US, "%." + script1.decimalDigits + "f", script1.bidWithSpread)
            binding.tvScript1Price.setTextColor(script1.getTextColor(script1.bidChangeStatus))

        } else {
            binding.groupAddScript1.visibility = View.VISIBLE
            binding.groupAddScript1Value.visibility = View.GONE
        }
    }

    private fun setupStickyScript2() {
        // Same steps as slot 1, using the "script2" key and the second set of views.
        val script2 = mainViewModel.getSavedScript("script2")
        if (script2 != null) {
            stickScript2 = script2
            binding.groupAddScript2.visibility = View.GONE
            binding.groupAddScript2Value.visibility = View.VISIBLE

            binding.tvScript2Name.text = script2.name
            binding.tvScript2Price.text = String.format(Locale.US, "%." + script2.decimalDigits + "f", script2.bidWithSpread)
            binding.tvScript2Price.setTextColor(script2.getTextColor(script2.bidChangeStatus))

        } else {
            binding.groupAddScript2.visibility = View.VISIBLE
            binding.groupAddScript2Value.visibility = View.GONE
        }
    }

    /**
     * OK closes the drawer and then deletes the saved account by its id; Cancel only dismisses the
     * dialog.
     */
    fun showRemoveAccountAlert(unPwRealm: UnPwRealm, profile: IProfile) {
        val activity = this
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.alert))
            .setMessage(getString(R.string.do_you_want_to_remove_this_account_from_saved_list))
            .setPositiveButton(
                android.R.string.ok,
                DialogInterface.OnClickListener { dialog, which ->
                    activity.binding.slider.drawerLayout?.close()
                    UnPwRepository.deleteUserFromDb(unPwRealm.id)
                })
            .setNegativeButton(android.R.string.cancel,
                DialogInterface.OnClickListener { dialog, which ->

                })
            .show()
    }

}
