/*
 * Main trading screen activity that handles back presses, shows the toolbar menu items for the
 * selected navigation screen, keeps the cart badge count current and saves drawer state.
 * setMenuItemsVisible first hides every cached menu item, then shows a subset chosen by
 * selectedPosition and isQuotesEditing, reading symbols, servers, cart items and preferences. Back
 * presses go through numberOfBackPresses, which a timer resets: the first plain press opens the
 * drawer and arms a three-second exit window, and a second press in that window logs out and ends
 * the process. The menu item fields must be assigned before any visibility update runs.
 */
package com.lanredor.arktrader.view

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.JedisClient
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.data.repository.SoukItemRepository
import com.lanredor.arktrader.data.repository.SymbolsRepository
import com.lanredor.arktrader.data.repository.UserRepository
import com.lanredor.arktrader.interfaces.TermsClickListener
import com.lanredor.arktrader.utils.SoundManager
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import java.util.Observer
import java.util.Timer
import java.util.TimerTask

/**
 * Acts as the click listener, java.util Observer and terms listener for its own screen.
 */
class MainActivity : BaseActivity(), View.OnClickListener, Observer, TermsClickListener {

    /**
     * Every lateinit menu item below is assumed set together, because setMenuItemsVisible checks
     * only menuEdit before touching all of them.
     */
    private lateinit var oneClickTradingItem_Clicked: MenuItem
    private lateinit var menuEdit: MenuItem
    private lateinit var menuAdd: MenuItem
    private lateinit var menuFavor: MenuItem
    private lateinit var writeMailItem: MenuItem
    private lateinit var filterItem: MenuItem
    private lateinit var scriptMenuItem: MenuItem
    private lateinit var typeMenuItem: MenuItem
    private lateinit var oneClickTradingItem: MenuItem
    private lateinit var customTimeItem: MenuItem
    private lateinit var sortNameItem: MenuItem
    private lateinit var sortTimeItem: MenuItem
    private lateinit var addMenuItem: MenuItem
    private lateinit var cartItem: MenuItem
    private lateinit var actionBarDrawerToggle: ActionBarDrawerToggle

    /**
     * Compared with the Constants NAV_ID values after toLong(), so it must hold one of those ids
     * for any screen-specific items to appear.
     */
    private var selectedPosition = 1L
    /**
     * When true, the quotes screen shows done, check-all and uncheck-all in place of edit, add and
     * favourites.
     */
    private var isQuotesEditing = false
    private lateinit var done: MenuItem
    private lateinit var checkAll: MenuItem
    private lateinit var uncheckAll: MenuItem
    /**
     * Holds 0 or 1: it is set to 1 by the press that opens the drawer and set back to 0 by the
     * timer.
     */
    private var numberOfBackPresses = 0
    /**
     * Checks the cart view first, then an open drawer, and only then arms the exit. For example, a
     * press at 0 s opens the drawer and a press at 2 s exits, but a press at 4 s finds the counter
     * reset and just closes the drawer.
     */
    override fun onBackPressed() {
        if (numberOfBackPresses == 0){
            if (AppManager.instance.isCartView) {
                switchToEsouk()
                // On leaving the cart view, restores the hamburger indicator and unlocks the
                // drawer, then returns without touching the exit counter.
                actionBarDrawerToggle.isDrawerIndicatorEnabled = true
                binding.slider.drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                return
            } else if (binding.slider.drawerLayout!!.isDrawerOpen(GravityCompat.START)) {
                binding.slider.drawerLayout?.close()
            } else {
                binding.slider.drawerLayout?.open()
                numberOfBackPresses = 1
                // A second back press within three seconds exits the app
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        // Runs on the Timer's own thread after 3000 ms, closing the exit window.
                        numberOfBackPresses = 0
                    }
                }, 3000L)
                Toast.makeText(ATraderApp.appContext, R.string.back_pressed, Toast.LENGTH_SHORT).show()
            }
        } else {
            // Exit order: play the logout sound, mark the user logged out, drop the subscription,
            // finish every activity in the task, then stop the process.
            SoundManager.getInstance()!!.playSound(this, "logout")
            UserRepository.setLoggedOut(true)
            JedisClient.unSubscribe()
            finishAffinity()
            System.exit(0)
        }
    }



    /**
     * Does nothing until the menu items exist; call it again whenever selectedPosition or
     * isQuotesEditing changes.
     */
    private fun setMenuItemsVisible() {
        if (::menuEdit.isInitialized) {
            // Hide every item, then show the ones for the selected screen
            oneClickTradingItem.isVisible = false
            oneClickTradingItem_Clicked.isVisible = false
            cartItem.isVisible = false
            menuEdit.isVisible = false
            menuAdd.isVisible = false
            menuFavor.isVisible = false
            writeMailItem.isVisible = false
            sortNameItem.isVisible = false
            sortTimeItem.isVisible = false
            customTimeItem.isVisible = false
            filterItem.isVisible = false
            addMenuItem.isVisible = false
            scriptMenuItem.isVisible = false
            typeMenuItem.isVisible = false
            done.isVisible = false
            checkAll.isVisible = false
            uncheckAll.isVisible = false
            when (selectedPosition) {
                Constants.NAV_ID_QUOTES.toLong() -> {
                    if (isQuotesEditing) {
                        done.isVisible = true
                        checkAll.isVisible = true
                        uncheckAll.isVisible = true
                    } else {
                        menuEdit.isVisible = true
                        menuAdd.isVisible = true
                        menuFavor.isVisible = true
                    }

                    // Favourites stay hidden with five or fewer symbols of currency type 1
                    if (SymbolsRepository.symbolsList.filter {
                            it.currencyTypeId == 1
                        }.size <= 5) {
                        menuFavor.isVisible = false
                    }
                }
                Constants.NAV_ID_DEALS.toLong() -> {
                    // Shows only the sort option that is not in use: with sort-by-name stored as
                    // true, the sort-by-time item appears.
                    if (ATraderApp.prefs.pull("isSortByName", false)) {
                        sortNameItem.isVisible = false
                        sortTimeItem.isVisible = true
                    } else {
                        sortNameItem.isVisible = true
                        sortTimeItem.isVisible = false
                    }
                }
                Constants.NAV_ID_ALERT.toLong(), Constants.NAV_ID_LOAN.toLong(), Constants.NAV_ID_CASH.toLong(), Constants.NAV_ID_DEPOSIT.toLong(), Constants.NAV_ID_DEPOSIT_REQUEST.toLong() -> {
                    addMenuItem.isVisible = true
                }
                Constants.NAV_ID_HISTORY.toLong() -> {
                    filterItem.isVisible = true
                    customTimeItem.isVisible = true
                    if (ATraderApp.prefs.pull("isSortByName", false)) {
                        sortNameItem.isVisible = false
                        sortTimeItem.isVisible = true

                    } else {
                        sortNameItem.isVisible = true
                        sortTimeItem.isVisible = false
                    }
                }
                Constants.NAV_ID_MAILS.toLong() -> {
                    writeMailItem.isVisible = true
                }
                // Chart trading items stay hidden if the server hides chart trading or the stored
                // username is found in quotesOnlyUsers with ignoreCase set.
                Constants.NAV_ID_CHART.toLong() -> if (ServersRepository.currentServer.hideChartTrading || ServersRepository.currentServer.quotesOnlyUsers.contains(
                        ATraderApp.prefs.pull("username", ""), true)) {
                    oneClickTradingItem.isVisible = false
                    oneClickTradingItem_Clicked.isVisible = false
                } else {
                    // The stored flag defaults to true, which shows the clicked variant of the
                    // one-click item.
                    if (ATraderApp.prefs.pull("CHART_TRADE_SHOW_HIDE", true)) {
                        oneClickTradingItem_Clicked.isVisible = true
                        oneClickTradingItem.isVisible = false
                    } else {
                        oneClickTradingItem.isVisible = true
                        oneClickTradingItem_Clicked.isVisible = false
                    }
                }
                Constants.NAV_ID_SOUK.toLong() -> {
                    cartItem.isVisible = true
                    // A new badge is built on every refresh and attached at cart_item, with its
                    // number equal to the current cart item count.
                    badge = BadgeDrawable.create(binding.toolbar.context)
                    badge.backgroundColor = Color.RED
                    badge.setNumber(SoukItemRepository.getCartItems().size)
                    BadgeUtils.attachBadgeDrawable(
                        badge,
                        binding.toolbar,
                        R.id.cart_item
                    )
                }
                else -> {
                }
            }
        }
    }

     /**
      * Same badge code as the souk branch, so the count can be refreshed after the cart changes
      * without rebuilding the menu.
      */
     fun updateCartBadge() {
         badge = BadgeDrawable.create(binding.toolbar.context)
         badge.backgroundColor = Color.RED
         badge.setNumber(SoukItemRepository.getCartItems().size)
         BadgeUtils.attachBadgeDrawable(
             badge,
             binding.toolbar,
             R.id.cart_item
         )
     }

    /**
     * Passes the bundle through the slider and then the header view, each returning the bundle for
     * the next step, before handing it to the superclass.
     */
    override fun onSaveInstanceState(_outState: Bundle) {
        var outState = binding.slider.saveInstanceState(_outState)
        outState = drawerManager.headerView.saveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

}
