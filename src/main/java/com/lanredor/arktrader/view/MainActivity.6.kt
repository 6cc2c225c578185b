/*
 * Drives the main screen's action bar. It inflates many menu resources into one menu, using the
 * night variants when the stored "is_night_mode" preference is set, and caches the items it needs
 * in lateinit fields. It then routes item taps to the quotes, history, trade and chart fragments
 * supplied by the base class. onCreateOptionsMenu must run before onOptionsItemSelected or
 * getHistoryFiler, because both read those cached items. actionBarDrawerToggle must be assigned
 * before onPostCreate, or the lateinit access throws.
 */
package com.lanredor.arktrader.view

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.interfaces.TermsClickListener
import java.util.Observer

class MainActivity : BaseActivity(), View.OnClickListener, Observer, TermsClickListener {

    private lateinit var mMenuOptions: Menu

    private lateinit var actionBarDrawerToggle: ActionBarDrawerToggle

    private lateinit var menuAdd: MenuItem
    private lateinit var menuEdit: MenuItem
    private lateinit var menuFavor: MenuItem

    /**
     * Set true by the edit item and false by the done item, just before the quotes fragment is
     * told to switch its editing mode.
     */
    private var isQuotesEditing = false


    private lateinit var scriptMenuItem: MenuItem
    /**
     * Compared against the Constants.NAV_ID_* values to choose which add screen opens and whether
     * sorting refreshes the deals list or the history list.
     */
    private var selectedPosition: Long = 1L

    private lateinit var filterItem: MenuItem
    private lateinit var customTimeItem: MenuItem

    private lateinit var writeMailItem: MenuItem
    private lateinit var addMenuItem: MenuItem

    private lateinit var cartItem: MenuItem

    private lateinit var checkAll: MenuItem
    private lateinit var uncheckAll: MenuItem
    private lateinit var done: MenuItem
    private lateinit var oneClickTradingItem: MenuItem
    private lateinit var oneClickTradingItem_Clicked: MenuItem
    private lateinit var typeMenuItem: MenuItem
    private lateinit var sortNameItem: MenuItem
    private lateinit var sortTimeItem: MenuItem


    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // All resources go into the same menu, so items for every screen exist at once;
        // setMenuItemsVisible at the end adjusts which of them show.
        menuInflater.inflate(R.menu.menu_chart, menu)

        menuInflater.inflate(R.menu.menu_history_type, menu)


        // The preference defaults to false, so an unset value gives the day resources. Both
        // branches inflate the same chart_frag and custom_time menus.
        if (ATraderApp.prefs.pull("is_night_mode", false)) {
            menuInflater.inflate(R.menu.menu_history_filter_night, menu)
            menuInflater.inflate(R.menu.menu_quotes_night, menu)
            menuInflater.inflate(R.menu.menu_write_mail_night, menu)
            menuInflater.inflate(R.menu.menu_sort_night, menu)
            menuInflater.inflate(R.menu.menu_add_night, menu)
            menuInflater.inflate(R.menu.menu_cart_night, menu)
            menuInflater.inflate(R.menu.menu_chart_frag, menu)
            menuInflater.inflate(R.menu.menu_custom_time, menu)
        } else {
            menuInflater.inflate(R.menu.menu_history_filter, menu)
            menuInflater.inflate(R.menu.menu_quotes, menu)
            menuInflater.inflate(R.menu.menu_write_mail, menu)
            menuInflater.inflate(R.menu.menu_sort, menu)
            menuInflater.inflate(R.menu.menu_add, menu)
            menuInflater.inflate(R.menu.menu_cart, menu)
            menuInflater.inflate(R.menu.menu_chart_frag, menu)
            menuInflater.inflate(R.menu.menu_custom_time, menu)
        }


        // mMenu is not declared in this class, so it comes from BaseActivity; the same menu is
        // also kept in mMenuOptions below.
        mMenu = menu


        // Every id looked up here must exist in one of the inflated resources. findItem returns
        // null for a missing id, and assigning null to these non-null fields throws.
        menuAdd = menu.findItem(R.id.add_symbol)
        menuEdit = menu.findItem(R.id.edit)
        menuFavor = menu.findItem(R.id.favFilter)
        done = menu.findItem(R.id.done)
        checkAll = menu.findItem(R.id.checkAll)
        uncheckAll = menu.findItem(R.id.uncheckAll)

        mMenuOptions = menu
        // The quotes fragment receives the same menu object, so it can change these items itself.
        getMQuotesFragment().setMenu(menu)

        writeMailItem = menu.findItem(R.id.write_mail)
        addMenuItem = menu.findItem(R.id.add_item)
        cartItem = menu.findItem(R.id.cart_item)
        oneClickTradingItem = menu.findItem(R.id.oneClickTrading)
        oneClickTradingItem_Clicked = menu.findItem(R.id.oneClickTrading_clicked)
        typeMenuItem = menu.findItem(R.id.item_type)
        scriptMenuItem = menu.findItem(R.id.item_script_filter)
        sortNameItem = menu.findItem(R.id.sort_name)
        sortTimeItem = menu.findItem(R.id.sort_time)
        customTimeItem = menu.findItem(R.id.custom_time)

        filterItem = menu.findItem((R.id.menu_filter))
        // Taps on an action view's button do not reach onOptionsItemSelected, so the button
        // forwards them to the history fragment with the whole action view. If the item has no
        // action view, or the view has no such button, no listener is set.
        filterItem.actionView?.findViewById<View>(R.id.btn_history_filter)?.setOnClickListener {
            filterItem.actionView?.let {
                getMHistoryFragment().clickFilter(it)
            }
        }

        customTimeItem.actionView?.findViewById<View>(R.id.btn_history_period)
            ?.setOnClickListener {
                customTimeItem.actionView?.let {
                    getMHistoryFragment().clickHistoryPeriod(it)
                }
            }

        // Runs only after every cached item has been assigned above.
        setMenuItemsVisible()
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Returns the filter button inside the action view, or null if either is missing. It throws if
     * called before onCreateOptionsMenu has assigned filterItem.
     */
    fun getHistoryFiler():View?{
            return filterItem.actionView?.findViewById<View>(R.id.btn_history_filter)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Called after the activity's restore step so the drawer indicator matches the drawer's
        // restored open or closed state.
        actionBarDrawerToggle.syncState()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The drawer toggle gets the first chance at every item, so a tap on the home indicator
        // opens or closes the drawer and goes no further.
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true
        }

        when (item.itemId) {
            R.id.edit -> {
                isQuotesEditing = true
                getMQuotesFragment().setEditing()
            }
            R.id.done -> {
                isQuotesEditing = false
                getMQuotesFragment().setEditing()
            }
            R.id.favFilter -> {
                // When the favourites list is already shown, only the icon is restored before
                // toggling. Otherwise the user's watchlist must be non-empty first. setFavList
                // runs in both cases.
                val isFavList = getMQuotesFragment().isFavList()
                if (isFavList) {
                    if (ATraderApp.prefs.pull("is_night_mode", false)) {
                        menuFavor.setIcon(R.drawable.ic_favor_white)
                    } else {
                        menuFavor.setIcon(R.drawable.ic_favor)
                    }
                }
                else {
                    // An empty user id leaves no key to read a watchlist from. Returning true
                    // consumes the tap without toggling the list.
                    if (AppManager.instance.loggedInUserId.isEmpty()) {
                        Toast.makeText(
                            this,
                            "Please Add Symbols To Watchlist.",
                            Toast.LENGTH_SHORT
                        ).show()
                        return true
                    }
                    // Watchlist symbols are stored per user as a "|"-separated string
                    var symbolList = ATraderApp.prefs.pull(
                        AppManager.instance.loggedInUserId,
                        ""
                    )
                    // Splitting "" yields one empty element, so the clear below is what makes an
                    // empty string count as no symbols. For example, "" gives [""], which is
                    // cleared to an empty list and shows the toast, while "A|B" gives two entries
                    // and the toggle proceeds.
                    var favArray = symbolList.split("|").toMutableList()
                    if (symbolList == "")
                        favArray.clear()

                    if (favArray.isEmpty()) {
                        Toast.makeText(
                            this,
                            "Please Add Symbols To Watchlist.",
                            Toast.LENGTH_SHORT
                        ).show()
                        return true
                    }

                    menuFavor.setIcon(R.drawable.ic_un_favor)
                }
                getMQuotesFragment().setFavList()
            }
            R.id.add_symbol -> openActivity(AddSymbolActivity::class.java, null)
            R.id.add_item -> {
                // If selectedPosition matches none of these screens, nothing opens, but the tap is
                // still reported as handled.
                if (selectedPosition == Constants.NAV_ID_ALERT)
                    openActivity(AddAlertActivity::class.java, null)
                else if (selectedPosition == Constants.NAV_ID_CASH)
                    openActivity(AddCashRequestActivity::class.java, null)
                else if (selectedPosition == Constants.NAV_ID_DEPOSIT_REQUEST)
                    openActivity(AddDepositRequestActivity::class.java, null)
                else if (selectedPosition == Constants.NAV_ID_LOAN)
                    openActivity(AddLoanActivity::class.java, null)
            }
            R.id.cart_item -> {
                showEsoukCart()
                return true
            }

            R.id.checkAll -> {
                getMQuotesFragment().setCheckBoxesVal(true)
            }
            R.id.uncheckAll -> {
                getMQuotesFragment().setCheckBoxesVal(false)
            }
            R.id.write_mail -> {
                val intent = Intent(this, MailComposerActivity::class.java)
                // Empty subject and recipient extras open the composer blank.
                intent.putExtra("MailSubject", "")
                intent.putExtra("MailTo", "")
                startActivity(intent)
            }
            R.id.menu_filter -> {
                // The filter item does not filter anything here; it only reveals the script and
                // type items.
                scriptMenuItem.isVisible = true
                typeMenuItem.isVisible = true
            }
            R.id.oneClickTrading -> {
                // The two one-click items act as a toggle: exactly one is visible, and the chart
                // fragment is told the new state.
                getMChartViewFragment().setOneClickTradingMenuVisible(true)
                oneClickTradingItem_Clicked.isVisible = true
                oneClickTradingItem.isVisible = false
            }
            R.id.oneClickTrading_clicked -> {
                getMChartViewFragment().setOneClickTradingMenuVisible(false)
                oneClickTradingItem.isVisible = true
                oneClickTradingItem_Clicked.isVisible = false
            }
            R.id.sort_name -> {
                // The sort choice is persisted, so the refreshed list reads it from preferences.
                // The deals list is refreshed on the deals screen and the history adapter
                // everywhere else.
                ATraderApp.prefs.push("isSortByName", true)
                if (selectedPosition == Constants.NAV_ID_DEALS) {
                    getMTradeFragment().refreshDeals()
                } else {
                    getMHistoryFragment().setAdapterData()
                }

                // The items are swapped so that the visible one always offers the order not
                // currently in use.
                sortTimeItem.isVisible = true
                sortNameItem.isVisible = false
            }
            R.id.sort_time -> {
                ATraderApp.prefs.push("isSortByName", false)
                if (selectedPosition == Constants.NAV_ID_DEALS) {
                    getMTradeFragment().refreshDeals()
                } else {
                    getMHistoryFragment().setAdapterData()
                }

                sortTimeItem.isVisible = false
                sortNameItem.isVisible = true
            }


            else -> return super.onOptionsItemSelected(item)

        }
        // Every matched id reports the tap as handled. Unmatched ids already returned the base
        // class result.
        return true

    }


}
