package com.lanredor.arktrader.view

import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.R
import com.lanredor.arktrader.view.Trading.account
import com.lanredor.arktrader.view.Trading.tap
import com.lanredor.arktrader.view.Trading.type
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StandInServer

/** The trade screen's jobs (T1-T9) against the stand-in's trading logic. */
@RunWith(RobolectricTestRunner::class)
class TradeTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    /** T1 + T10: a market buy from the trade screen fills at the live ask and shows in Deals under Positions. */
    @Test
    fun newMarketOrderAppearsInDeals() {
        val main = AppTest.login("demo", "demo123").get()
        val trade = Trading.newTrade(10, "EURUSD")
        trade.type(R.id.etAmount, "0.5")
        val ask = Trading.symbol(10).askShown
        trade.tap(R.id.bBuy)
        AppTest.idleFor(5000) { trade.isFinishing }
        assertTrue(trade.isFinishing)
        val p = account("1001").positions.single()
        assertEquals(1, p.posType); assertEquals(0.5, p.amount, 1e-9)
        assertEquals(ask, p.price, 0.0003)
        val deals = Trading.deals(main)
        AppTest.idleFor(3000) { Trading.rows(deals.requireView().findViewById(R.id.rvDeals)).any { "#${p.ticket}" in it } }
        val rows = Trading.rows(deals.requireView().findViewById(R.id.rvDeals))
        assertEquals(3, rows.size)
        assertTrue(rows[0], rows[0].startsWith("Positions"))
        assertTrue(rows[1], rows[1].startsWith("#${p.ticket} EURUSD Buy 0.5 @"))
        assertTrue(rows[2], rows[2].startsWith("Orders"))
    }
}
