/*
 * Tests the action sheet that opens when a quotes row is tapped, and the details screen opened
 * from that sheet. The sheet's visible rows depend on the user, the account and the eSouk
 * catalogue, and each row is checked for the intent, fragment or repository state it produces.
 * Robolectric only records the activities the sheet starts, so the details screen is built from
 * the recorded intent. The live-price check uses idleLive, which moves the main looper's clock
 * forward so feed updates reach the screen opened on top of the main one.
 */
package com.lanredor.arktrader.view

import android.content.Intent
import android.widget.TextView
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.JedisClient
import com.lanredor.arktrader.data.global.ActionType
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.model.SoukItem
import com.lanredor.arktrader.data.repository.ChartDataRepository
import com.lanredor.arktrader.data.repository.SoukItemRepository
import com.lanredor.arktrader.view.fragment.ChartViewFragment
import org.junit.AfterClass
import org.junit.Assert.assertEquals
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
import org.robolectric.Shadows.shadowOf
import server.StandInServer

/**
 * Q6 the quote action sheet's rows, Q7 the details screen its details row opens.
 * The test of the live price runs first (name order): a feed flush still queued when a test ends
 * is dropped with the main looper's queue, and the feed then waits for it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class QuoteSheetTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    /**
     * Unsubscribing before each test means every login starts its own feed subscription.
     */
    @Before fun freshFeed() = JedisClient.unSubscribe()

    /** Opens the sheet of the first quote row and taps one of its rows. */
    private fun MainActivity.tapRow(row: Int): Intent? {
        quoteRows()[0].view.performClick()
        // The !! fails the test if the tap on the row showed no sheet.
        quoteSheet()!!.sheetRow(row).performClick()
        AppTest.idleFor(300)
        // Null when the tapped row switches a fragment instead of starting an activity, as chart
        // and eSouk do.
        return shadowOf(this).nextStartedActivity
    }

    private fun MainActivity.sheetOfFirstRow(): List<String> {
        AppTest.idleFor(8000) { quoteRows().isNotEmpty() }
        quoteRows()[0].view.performClick()
        // The sheet is dismissed, so the next call reads a freshly opened sheet rather than this
        // one.
        return quoteSheet()!!.sheetRows().also { quoteSheet()!!.dismiss() }
    }

    @Test
    fun eachRowOpensWhatItNames() {
        val main = AppTest.login("demo", "demo123").get()
        // The demo user has no eSouk row.
        assertEquals(listOf("trade", "watchlist", "details", "alert", "chart"), main.sheetOfFirstRow())

        val trade = main.tapRow(R.id.llTrade)!!
        assertEquals(DoTradeActivity::class.java.name, trade.component!!.className)
        // Defaults of -1 and 0 make a missing extra fail the test.
        assertEquals(ActionType.NEW_TRADE.value, trade.getIntExtra("ActionType", -1))
        assertEquals(10, trade.getIntExtra("SymbolId", 0))
        assertEquals("EURUSD", trade.getStringExtra("SymbolName"))

        val details = main.tapRow(R.id.llDetails)!!
        assertEquals(DetailsActivity::class.java.name, details.component!!.className)
        assertEquals(10, details.getIntExtra("SymbolId", 0))

        val alert = main.tapRow(R.id.llAlert)!!
        assertEquals(AddAlertActivity::class.java.name, alert.component!!.className)
        assertEquals(10, alert.getIntExtra("SymbolId", 0))
        assertEquals(0, alert.getIntExtra("AlertActionType", -1))

        main.tapRow(R.id.llChart)
        // The chart row switches the main screen's visible fragment and records the symbol in
        // ChartDataRepository.
        assertEquals(ChartViewFragment::class, main.supportFragmentManager.fragments.single { it.isVisible }::class)
        assertEquals("EURUSD", ChartDataRepository.chartSymbolName)
    }

    @Test
    fun rowsFollowTheUserTheAccountAndTheCatalogue() {
        // A quotes-only user neither trades nor sets alerts.
        assertEquals(listOf("watchlist", "details", "chart"), AppTest.login("quotes", "quotes123").get().sheetOfFirstRow())
        // A physical account has no details row.
        assertEquals(listOf("trade", "watchlist", "alert", "chart"), AppTest.login("metals", "metals123").get().sheetOfFirstRow())

        // eSouk: only with eSouk enabled for the user and a catalogue item for the symbol.
        val main = AppTest.login("full", "full123").get()
        assertEquals(listOf("trade", "watchlist", "details", "alert", "chart"), main.sheetOfFirstRow())
        // The eSouk row appears once the catalogue holds an item for the first row's symbol, 10.
        SoukItemRepository.catalogueItems = listOf(SoukItem(1, 10, "Gold bar", 1.0))
        assertEquals(listOf("trade", "watchlist", "details", "alert", "esouk", "chart"), main.sheetOfFirstRow())
        main.tapRow(R.id.llEsouk)
        assertEquals(10, SoukItemRepository.baseScriptId)
        // Tapping eSouk records symbol 10 and moves the drawer selection to the souk entry.
        assertEquals(Constants.NAV_ID_SOUK, main.selectedPosition)
    }

    @Test
    fun detailsShowTheSymbolAndItsLiveQuote() {
        val main = AppTest.login("demo", "demo123").get()
        AppTest.idleFor(8000) { main.quoteRows().isNotEmpty() }
        // The details row's recorded intent is used to build the screen, with the symbol id it
        // carries.
        val details = Robolectric.buildActivity(DetailsActivity::class.java, main.tapRow(R.id.llDetails)).setup().get()
        val texts = details.screenTexts()
        assertTrue(texts.containsAll(listOf("EURUSD", "Euro vs US Dollar", "Digits: 5", "Contract size: 100,000.00",
            "Minimum amount: 0.01", "Maximum amount: 50.00", "Amount step: 0.01", "Buy margin: 1.00%", "Sell margin: 1.00%")))
        val bid = details.findViewById<TextView>(R.id.tv_details_bid).text.toString()
        assertTrue(bid.startsWith("Bid: 1.0"))
        // Waits up to 5000 ms for the bid to change, moving the looper on 100 ms at each poll.
        idleLive(5000) { details.findViewById<TextView>(R.id.tv_details_bid).text.toString() != bid }
        assertNotEquals(bid, details.findViewById<TextView>(R.id.tv_details_bid).text.toString())

        // A symbol the app does not hold: nothing to show.
        val unknown = Robolectric.buildActivity(DetailsActivity::class.java,
            Intent(main, DetailsActivity::class.java).putExtra("SymbolId", 99)).setup().get()
        assertTrue(unknown.isFinishing)
    }
}
