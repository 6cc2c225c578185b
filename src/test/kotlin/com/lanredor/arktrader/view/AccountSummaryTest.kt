package com.lanredor.arktrader.view

import android.view.View
import android.widget.TextView
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.JedisClient
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.Position
import server.StandInServer
import server.push

@RunWith(RobolectricTestRunner::class)
class AccountSummaryTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    /** Each test starts as a fresh app would: no Redis feed left from an earlier test's login. */
    @Before fun freshFeed() = JedisClient.unSubscribe()

    /**
     * Text of a view on the main screen, by id; the amounts are compared as formatted strings with
     * grouping commas and two decimals.
     */
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * The summary rows that expand and collapse together; the first row is not among them.
     */
    private val rows = listOf(R.id.layoutSummary2, R.id.layoutSummary3, R.id.layoutSummary4, R.id.layoutSummary5)

    @Test
    fun stripShowsTheStandingAndFollowsPushes() {
        val main = AppTest.login("demo", "demo123").get()
        // The account number text is the first sign that the summary has been filled.
        AppTest.idleFor(5000) { main.text(R.id.tvAccount) == "DEMO-1001" }
        assertEquals("10,000.00", main.text(R.id.tvBalance))
        assertEquals("10,000.00", main.text(R.id.tvEquity))
        assertEquals("10,000.00", main.text(R.id.tvFreeMargin))
        assertEquals("0.00", main.text(R.id.tvUsedMargin))
        assertEquals("0.00", main.text(R.id.tvPl))
        assertEquals("0.00%", main.text(R.id.tvMarginLevel))
        assertEquals("Balance ($):", main.text(R.id.lblBalance))
        assertFalse(main.shown(R.id.tvCredit))
        assertFalse(main.shown(R.id.tvBonus))

        // The server changes the account and pushes "fs": the strip shows the new standing.
        val account = StandInServer.state.account("1001")!!
        // The server state is changed under its lock, the same lock the test takes for every write
        // to it.
        synchronized(StandInServer.state) { account.balance = 12_345.5; account.credit = 200.0 }
        push("1001", "fs")
        // Only the balance is waited on; the other fields are asserted as arriving with the same
        // update.
        AppTest.idleFor(5000) { main.text(R.id.tvBalance) == "12,345.50" }
        assertEquals("12,345.50", main.text(R.id.tvBalance))
        // 12,345.50 balance plus 200.00 credit gives 12,545.50; with no positions the used margin
        // is 0, so the free margin equals the equity.
        assertEquals("12,545.50", main.text(R.id.tvEquity))
        assertEquals("12,545.50", main.text(R.id.tvFreeMargin))
        assertEquals("200.00", main.text(R.id.tvCredit))
        // A nonzero credit shows both its value and its label, which were hidden at 0.
        assertEquals(listOf(true, true), listOf(main.shown(R.id.tvCredit), main.shown(R.id.lblCredit)))
    }

    /** 0.1 lot of USDJPY holds 1% of its value in dollars at its own price (about 100); 0.1 lot of gold sold, 1,200 a lot. */
    @Test
    fun holdingMarginIsInTheAccountsCurrency() {
        val state = StandInServer.state
        synchronized(state) {
            // New tickets come from nextTicket so that they don't clash with existing ones; they
            // are added before login so the first account fetch includes them.
            state.account("5001")!!.positions += listOf(Position(state.nextTicket.incrementAndGet(), 12, 1, 0.1, 151.2, ""),
                Position(state.nextTicket.incrementAndGet(), 20, 2, 0.1, 2_350.0, ""))
        }
        val main = AppTest.login("full", "full123").get()
        AppTest.idleFor(5000) { main.text(R.id.tvHoldingMargin) != "0.00" }
        // 100 for the USDJPY position plus 0.1 × 1,200 = 120 for the gold one gives 220; the delta
        // of 1 allows for USDJPY's margin being only about 100.
        assertEquals(220.0, main.text(R.id.tvHoldingMargin).replace(",", "").toDouble(), 1.0)
    }

    @Test
    fun showHideAndExpandCollapseAreKeptInPrefs() {
        val main = AppTest.login("demo", "demo123").get()
        // A tap on the strip collapses the rows, which start expanded; a tap on the icon then
        // hides the whole strip.
        main.findViewById<View>(R.id.ll_summary).performClick()
        assertEquals(List(4) { false }, rows.map { main.shown(it) })
        main.findViewById<View>(R.id.iv_summary_icon).performClick()
        assertFalse(main.shown(R.id.ll_summary))
        // A default of true means the assertions pass only if false was stored.
        assertEquals(false, ATraderApp.prefs.pull("isSummaryShowed", true))
        assertEquals(false, ATraderApp.prefs.pull("isSummaryExpanded", true))

        // The main screen opened again keeps both.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppTest.idleFor(2000)
        assertFalse(again.shown(R.id.ll_summary))
        assertEquals(List(4) { false }, rows.map { again.shown(it) })
        // The icon comes first: it shows the strip again, and the tap on the strip then expands
        // the rows.
        again.findViewById<View>(R.id.iv_summary_icon).performClick()
        again.findViewById<View>(R.id.ll_summary).performClick()
        assertEquals(true, again.shown(R.id.ll_summary))
        assertEquals(List(4) { true }, rows.map { again.shown(it) })
    }

    @Test
    fun physicalAccountShowsItsPhysicalBalanceOnly() {
        // Holds 1 lot of gold: the fixed margin of 1,000 per lot is used.
        val account = StandInServer.state.account("6001")!!
        synchronized(StandInServer.state) { account.positions += Position(StandInServer.state.nextTicket.incrementAndGet(), 20, 1, 1.0, 2_350.0, "") }
        val main = AppTest.login("metals", "metals123").get()
        // The label carries the amount after padding, so the wait checks its end.
        AppTest.idleFor(5000) { main.text(R.id.lblBalance).endsWith("3,250.00") }
        // Balance 4,000 + credit 250 - used margin 1,000.
        assertEquals("Physical balance ($):    3,250.00", main.text(R.id.lblBalance))
        // A physical account hides the first summary row, the expanding rows, the plain balance
        // value and the free margin.
        val hidden = listOf(R.id.layoutSummary1) + rows + listOf(R.id.tvBalance, R.id.lblFreeMargin, R.id.tvFreeMargin)
        assertEquals(List(hidden.size) { false }, hidden.map { main.shown(it) })
    }
}
