package com.lanredor.arktrader.view

import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.JedisClient
import com.lanredor.arktrader.data.repository.SymbolsRepository
import com.lanredor.arktrader.data.repository.UnPwRepository
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import server.push

/*
 * The saved lists live in the class's Realm file from test to test: the tests run in name order,
 * and only the last one changes demo's list on "ArkTrader Demo".
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class QuotesTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    @Before fun freshFeed() = JedisClient.unSubscribe()

    private fun MainActivity.waitForRows(names: List<String>) {
        AppTest.idleFor(8000) { quoteNames() == names }
        assertEquals(names, quoteNames())
    }

    @Test
    fun t1_theListTicksLiveAndFollowsASymbolsPush() {
        val main = AppTest.login("demo", "demo123").get()
        // Nothing saved yet: the server record's default list (10|11|12).
        main.waitForRows(listOf("EURUSD", "GBPUSD", "USDJPY"))
        val first = main.quoteRows()[0].bid
        AppTest.idleFor(5000) { main.quoteRows()[0].bid != first }
        assertNotEquals(first, main.quoteRows()[0].bid)
        // With the feed held still, the row shows the symbol's last bid in its colour.
        JedisClient.unSubscribe()
        AppTest.idleFor(1500)
        val row = main.quoteRows()[0]
        val eurusd = SymbolsRepository.getSymbolById(10)!!
        assertEquals(eurusd.formatPrice(eurusd.bidWithSpread), row.bid)
        assertEquals(5, row.bid.substringAfter('.').length)
        assertEquals(eurusd.getTextColor(eurusd.bidChangeStatus), row.bidColor)
        JedisClient.run()
        // A push sent before the feed has subscribed again is not delivered.
        AppTest.idleFor(5000) { JedisClient.subscribed() }

        // The server changes the symbol and pushes "symbols": the list takes the new symbols and
        // goes on ticking.
        synchronized(StandInServer.state) { StandInServer.state.symbol(10)!!.description = "Euro against the Dollar" }
        push("1001", "symbols")
        AppTest.idleFor(5000) { SymbolsRepository.getSymbolById(10)!!.description == "Euro against the Dollar" }
        AppTest.idleFor(1000)
        main.quoteRows()[0].view.performClick()
        assertEquals("Euro against the Dollar", quoteSheet()!!.sheetRow(R.id.tvDescription).let { (it as TextView).text.toString() })
        quoteSheet()!!.dismiss()
        val before = main.quoteRows()[0].bid
        AppTest.idleFor(5000) { main.quoteRows()[0].bid != before }
        assertNotEquals(before, main.quoteRows()[0].bid)
    }

    @Test
    fun t2_groupingShowsATabPerGroup() {
        ATraderApp.prefs.push("isQuoteGrouping", true)
        // "ArkTrader Live" lists 10|20|21: Forex and Metals.
        val main = AppTest.login("demo", "demo123", "ArkTrader Live").get()
        main.waitForRows(listOf("EURUSD"))
        val tabs = main.findViewById<TabLayout>(R.id.tl_quote_groups)
        assertEquals(View.VISIBLE, tabs.visibility)
        assertEquals(listOf("Forex", "Metals"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        tabs.getTabAt(1)!!.select()
        assertEquals(listOf("XAUUSD", "XAGUSD"), main.quoteNames())

        // Grouping off: one list again, as the quotes screen opens.
        ATraderApp.prefs.push("isQuoteGrouping", false)
        main.switchToQuotes()
        main.waitForRows(listOf("EURUSD", "XAUUSD", "XAGUSD"))
        assertEquals(View.GONE, tabs.visibility)
    }

    @Test
    fun t3_theWatchlistFilterShowsOnlyTheWatchlist() {
        val main = AppTest.login("demo", "demo123").get()
        main.waitForRows(listOf("EURUSD", "GBPUSD", "USDJPY"))
        // No watchlist yet: the filter says so and stays off.
        main.chooseMenu(R.id.favFilter)
        assertEquals("Please Add Symbols To Watchlist.", ShadowToast.getTextOfLatestToast())
        assertEquals(3, main.quoteRows().size)

        main.quoteRows()[1].view.performClick()
        val sheet = quoteSheet()!!
        assertEquals("Add to watchlist", (sheet.sheetRow(R.id.tvWatchList) as TextView).text.toString())
        sheet.sheetRow(R.id.llWatchlist).performClick()
        assertFalse(sheet.isShowing)
        assertEquals("11", ATraderApp.prefs.pull("1001", ""))

        main.chooseMenu(R.id.favFilter)
        assertEquals(listOf("GBPUSD"), main.quoteNames())

        // Removed from the watchlist while filtered: the list is empty and says so.
        main.quoteRows()[0].view.performClick()
        assertEquals("Remove from watchlist", (quoteSheet()!!.sheetRow(R.id.tvWatchList) as TextView).text.toString())
        quoteSheet()!!.sheetRow(R.id.llWatchlist).performClick()
        assertEquals(emptyList<String>(), main.quoteNames())
        assertTrue("The watchlist is empty" in main.screenTexts())

        main.chooseMenu(R.id.favFilter)
        assertEquals(listOf("EURUSD", "GBPUSD", "USDJPY"), main.quoteNames())
    }

    @Test
    fun t4_editRemovesTheCheckedSymbolsFromTheAccountsList() {
        val main = AppTest.login("demo", "demo123").get()
        main.waitForRows(listOf("EURUSD", "GBPUSD", "USDJPY"))
        main.chooseMenu(R.id.edit)
        val menu = org.robolectric.Shadows.shadowOf(main).optionsMenu
        assertEquals(listOf(true, true, true, false, false),
            listOf(R.id.done, R.id.checkAll, R.id.uncheckAll, R.id.edit, R.id.add_symbol).map { menu.findItem(it).isVisible })
        assertTrue(main.quoteRows().all { it.check.visibility == View.VISIBLE })

        main.chooseMenu(R.id.checkAll)
        assertTrue(main.quoteRows().all { it.check.isChecked })
        main.chooseMenu(R.id.uncheckAll)
        assertTrue(main.quoteRows().none { it.check.isChecked })
        main.quoteRows()[1].view.performClick()
        assertEquals(listOf(false, true, false), main.quoteRows().map { it.check.isChecked })

        main.chooseMenu(R.id.done)
        assertEquals(listOf("EURUSD", "USDJPY"), main.quoteNames())
        assertTrue(main.quoteRows().none { it.check.visibility == View.VISIBLE })
        assertEquals(listOf(false, false, false, true, true),
            listOf(R.id.done, R.id.checkAll, R.id.uncheckAll, R.id.edit, R.id.add_symbol).map { menu.findItem(it).isVisible })

        // Saved in the account's own record: the main screen opened again shows the same list.
        AppTest.idleFor(5000) { UnPwRepository.getSymbolIds() == "10|12" }
        assertEquals("10|12", UnPwRepository.getAccountDetailsFromID("demoarktrader demo")!!.symbolIds)
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        again.waitForRows(listOf("EURUSD", "USDJPY"))

        // Another account on the same server keeps its own (the default) list.
        val other = AppTest.login("quotes", "quotes123").get()
        other.waitForRows(listOf("EURUSD", "GBPUSD", "USDJPY"))
        assertEquals("10|12", UnPwRepository.getAccountDetailsFromID("demoarktrader demo")!!.symbolIds)
    }
}
