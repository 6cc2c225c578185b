/*
 * Checks which toolbar menu items are visible on each screen reached from MainActivity, for users
 * with different rights. menuShown turns the visible items into their resource entry names, so the
 * expected sets are written as item ids; each test chooses a screen and compares that set.
 * freshSettings removes the two saved keys that change which items show, because saved preferences
 * outlive a test.
 */
package com.lanredor.arktrader.view

import android.view.View
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.AppTest.choose
import com.lanredor.arktrader.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StandInServer

/** M6: each screen shows its own toolbar menu items (the items' actions are other jobs). */
@RunWith(RobolectricTestRunner::class)
class ToolbarMenuTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    /** The app's preferences outlive a test here: each test starts from a fresh install's. */
    @Before
    fun freshSettings() {
        ATraderApp.prefs.remove("isSortByName")
        ATraderApp.prefs.remove("CHART_TRADE_SHOW_HIDE")
    }


    /** The ids of the toolbar's visible menu items. */
    private fun MainActivity.menuShown(): Set<String> = binding.toolbar.menu.let { menu ->
        (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { resources.getResourceEntryName(it.itemId) }.toSet()
    }

    @Test
    fun eachScreenShowsItsMenuItems() {
        val main = AppTest.login("full", "full123").get()
        // Waits up to 3 s until the drawer adapter holds the item with identifier 6, so choosing
        // starts only once the list has it.
        AppTest.idleFor(3000) { main.binding.slider.itemAdapter.adapterItems.any { it.identifier == 6L } }
        // linkedMapOf keeps the written order, so screens are chosen in that order; an empty set
        // means the screen must show no items.
        val expected = linkedMapOf(
            "Quotes" to setOf("add_symbol", "edit", "favFilter"), "Chart" to setOf("oneClickTrading_clicked"),
            "Deals" to setOf("sort_name"), "Net deals" to setOf(), "History" to setOf("menu_filter", "custom_time", "sort_name"),
            "eSouk" to setOf("cart_item"), "Alerts" to setOf("add_item"), "Accounts" to setOf(), "Economic calendar" to setOf(),
            "News" to setOf(), "Mails" to setOf("write_mail"), "Transfer" to setOf(), "Cash request" to setOf("add_item"),
            "Credit loan" to setOf("add_item"), "Deposit request" to setOf("add_item"), "Profit calculator" to setOf(),
            "Margin calculator" to setOf(), "Settings" to setOf(), "About" to setOf(), "Support" to setOf(),
        )
        // associateWith chooses each screen in key order and reads the menu right after that
        // choice, so the result has the same keys as expected.
        val shown = expected.keys.associateWith { main.choose(it); main.menuShown() }
        assertEquals(expected, shown)
        // Support keeps none of the previous screen's items.
        main.choose("Alerts"); main.choose("Support")
        assertEquals(setOf<String>(), main.menuShown())
    }

    @Test
    fun onlineDepositShowsAddAndWithdrawShowsNone() {
        // Logging in to the server named in the third argument gives the Deposit and Withdraw
        // screens.
        val main = AppTest.login("full", "full123", "ArkTrader Live").get()
        main.choose("Deposit")
        assertEquals(setOf("add_item"), main.menuShown())
        main.choose("Withdraw")
        assertEquals(setOf<String>(), main.menuShown())
    }

    @Test
    fun itemsFollowTheSavedChoicesAndTheUser() {
        val main = AppTest.login("demo", "demo123").get()
        // The choices are pushed after login but before the screens are chosen, so each screen
        // reads them when it builds its menu: sort_name turns to sort_time and
        // oneClickTrading_clicked to oneClickTrading.
        ATraderApp.prefs.push("isSortByName", true)
        ATraderApp.prefs.push("CHART_TRADE_SHOW_HIDE", false)
        main.choose("Deals")
        assertEquals(setOf("sort_time"), main.menuShown())
        main.choose("History")
        assertEquals(setOf("menu_filter", "custom_time", "sort_time"), main.menuShown())
        main.choose("Chart")
        assertEquals(setOf("oneClickTrading"), main.menuShown())

        // A quotes-only user trades nowhere, so the chart shows no one-click item.
        val quotes = AppTest.login("quotes", "quotes123").get()
        // This user's chart is reached through the quotes bottom bar, with 300 ms for the switch
        // to settle.
        quotes.binding.bottomNavQuotes.findViewById<View>(R.id.item_chart).performClick()
        AppTest.idleFor(300)
        assertEquals(setOf<String>(), quotes.menuShown())
    }
}
