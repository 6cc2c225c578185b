package com.lanredor.arktrader.view

import android.view.View
import android.widget.ListView
import androidx.appcompat.widget.SearchView
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.global.ActionType
import com.lanredor.arktrader.data.repository.TradesRepository
import com.lanredor.arktrader.view.Trading.account
import com.lanredor.arktrader.view.Trading.dialogText
import com.lanredor.arktrader.view.fragment.TransferMoneyFragment
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import server.StandInServer

/**
 * The deals screens (T10-T14): list, position and order menus, bulk actions, net deals.
 * The app's batch of ticks is posted on the main looper, which Robolectric empties between tests,
 * so live prices reach the screens only in the first test: the live P/L is read there.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class DealsTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    /**
     * Expected dialog texts come from the app's string resources, so the checks follow the
     * resources rather than literal copies.
     */
    private fun str(id: Int) = ATraderApp.appContext.getString(id)

    /** Positions straight into account 1001, then the deals screen after login. */
    private fun dealsWith(vararg p: server.Position, orders: List<server.Order> = emptyList()): Pair<MainActivity, com.lanredor.arktrader.view.fragment.DealsFragment> {
        // Clearing first keeps positions left by an earlier test out of the row count waited for
        // below.
        Trading.clear("1001")
        // Changes the account under the server state's lock, so the server cannot read the lists
        // halfway through the change.
        synchronized(StandInServer.state) { account("1001").positions += p; account("1001").orders += orders }
        val main = AppTest.login("demo", "demo123").get()
        val deals = Trading.deals(main)
        // The list holds one row per position and order plus two rows that are not deals; for
        // example two positions and no orders means waiting for four rows.
        AppTest.idleFor(3000) { Trading.rows(Trading.list(deals)).size == p.size + orders.size + 2 }
        return main to deals
    }

    /**
     * Deal rows start with "#" and carry the symbol as their second word; other rows map to "" so
     * they keep their place in the order checks.
     */
    private fun names(deals: com.lanredor.arktrader.view.fragment.DealsFragment) =
        Trading.rows(Trading.list(deals)).map { if (it.startsWith("#")) it.split(" ")[1] else "" }

    /** T10: the rows move with the live prices; search and sort by name or time. */
    @Test
    fun a_dealsListLivePlSortAndSearch() {
        // The GBPUSD position is the later one, so the time sort listing it first means newest
        // first.
        val eur = Trading.position(10, 1, 1.0, 1.08, "2024-01-02 10:00:00")
        val gbp = Trading.position(11, 2, 1.0, 1.27, "2024-01-03 10:00:00")
        val (main, deals) = dealsWith(eur, gbp)
        val before = Trading.rows(Trading.list(deals))
        // idleLive moves the clock so the feed's ticks reach the rows; the wait ends as soon as
        // any row's text changes.
        idleLive(10000) { Trading.rows(Trading.list(deals)) != before }
        assertNotEquals(before, Trading.rows(Trading.list(deals)))
        ATraderApp.prefs.push("isSortByName", false)
        main.onOptionsItemSelected(main.binding.toolbar.menu.findItem(R.id.sort_time)); AppTest.idleFor(500)
        assertEquals(listOf("", "GBPUSD", "EURUSD", ""), names(deals))
        main.onOptionsItemSelected(main.binding.toolbar.menu.findItem(R.id.sort_name)); AppTest.idleFor(500)
        assertEquals(listOf("", "EURUSD", "GBPUSD", ""), names(deals))
        // The lowercase query still matches GBPUSD, and both rows that are not deals stay in the
        // list.
        deals.requireView().findViewById<SearchView>(R.id.searchDeals).setQuery("gbp", false); AppTest.idleFor(500)
        assertEquals(listOf("", "GBPUSD", ""), names(deals))
    }

    /** T11: close all by hedge and transfer from the position menu. */
    @Test
    fun positionMenu() {
        // A buy of 1.0 and a sell of 0.4 on the same symbol: closing by hedge offsets the 0.4,
        // leaving only the buy with 1.0 − 0.4 = 0.6.
        val buy = Trading.position(10, 1, 1.0, 1.08); val sell = Trading.position(10, 2, 0.4, 1.09)
        val (main, deals) = dealsWith(buy, sell)
        Trading.row(deals, "#${buy.ticket}").performClick(); AppTest.idleFor(300)
        Trading.choose(R.id.llCloseAll)
        assertTrue(dialogText(), dialogText().contains("Close all positions of EURUSD by hedge?"))
        Trading.answer()
        AppTest.idleFor(3000) { account("1001").positions.size == 1 }
        assertEquals(listOf(buy.ticket), account("1001").positions.map { it.ticket }); assertEquals(0.6, buy.amount, 1e-9)
        // Waits for the app's repository as well as the server, so the menu below opens on the
        // updated list.
        AppTest.idleFor(3000) { TradesRepository.mPositions.size == 1 }
        Trading.menu(main, deals, "#${buy.ticket}", R.id.llTransfer)
        AppTest.idleFor(500)
        // The transfer screen opens on the main activity and takes the symbol and the position's
        // remaining amount as arguments.
        val transfer = main.supportFragmentManager.fragments.filterIsInstance<TransferMoneyFragment>().single { it.isVisible }
        assertEquals("EURUSD", transfer.requireArguments().getString("scriptName"))
        assertEquals(0.6, transfer.requireArguments().getDouble("amount"), 1e-9)
    }

    /** T12: cancel, modify and go to market from the order menu. */
    @Test
    fun orderMenu() {
        // Prices are set around the live bid so each order sits on a chosen side of the market.
        val bid = Trading.symbol(10).bid
        val p = Trading.position(10, 1, 1.0, bid)
        val cancel = Trading.order(10, 1, 0.2, bid - 0.01)
        val entry = Trading.order(10, 3, 0.3, bid + 0.01)
        // Type 0 with posTicket and sl/tp is an SL/TP order tied to position p; its row shows SL
        // and TP at five decimals.
        val sltp = Trading.order(10, 0, 1.0, 0.0, posTicket = p.ticket, sl = bid - 0.02, tp = bid + 0.02)
        val (main, deals) = dealsWith(p, orders = listOf(cancel, entry, sltp))
        Trading.rows(Trading.list(deals)).let { assertTrue("$it", "#${sltp.orderId} EURUSD SL/TP 1 SL %.5f TP %.5f".format(bid - 0.02, bid + 0.02) in it) }
        // menu hands back the intent that the option started, which carries the action type and
        // the order's details.
        val modify = Trading.menu(main, deals, "#${entry.orderId}", R.id.llModify)!!
        assertEquals(ActionType.UPDATE_ENTRY.value, modify.getIntExtra("ActionType", 0)); assertEquals(3, modify.getIntExtra("BuySell", 0))
        val modifySltp = Trading.menu(main, deals, "#${sltp.orderId}", R.id.llModify)!!
        assertEquals(ActionType.UPDATE_SLTP.value, modifySltp.getIntExtra("ActionType", 0)); assertEquals(sltp.orderId, modifySltp.getLongExtra("OrderId", 0))
        Trading.menu(main, deals, "#${cancel.orderId}", R.id.llCancel)
        Trading.answer()
        AppTest.idleFor(3000) { cancel !in account("1001").orders }
        assertTrue(cancel !in account("1001").orders)
        Trading.menu(main, deals, "#${entry.orderId}", R.id.llGoMarket)
        // The type 3 order is shown as Sell Limit; going to market opens it as a sell position of
        // 0.3 beside the buy.
        assertTrue(dialogText(), dialogText().contains("Place this order at market: EURUSD, Sell Limit, 0.3 (Lot)"))
        Trading.answer()
        AppTest.idleFor(3000) { entry !in account("1001").orders && account("1001").positions.size == 2 }
        assertEquals(listOf(1, 2), account("1001").positions.map { it.posType }); assertEquals(0.3, account("1001").positions[1].amount, 1e-9)
        // Waits for the entry order's row to leave the list, so the next menu is not opened on
        // stale rows.
        AppTest.idleFor(3000) { Trading.rows(Trading.list(deals)).none { "#${entry.orderId}" in it } }
        Trading.menu(main, deals, "#${sltp.orderId}", R.id.llGoMarket)
        Trading.answer()
        // Going to market on the SL/TP order closes its position p and removes the order, leaving
        // only the sell.
        AppTest.idleFor(3000) { account("1001").positions.size == 1 }
        assertTrue(account("1001").orders.isEmpty()); assertEquals(2, account("1001").positions.single().posType)
    }

    /** T13: select profitable/unprofitable/all, then close, hedge or duplicate the checked; cancel checked orders. */
    @Test
    fun bulkActions() {
        // One buy opened below the shown ask and one above it gives one profitable and one losing
        // position.
        val ask = Trading.symbol(10).askShown
        val win = Trading.position(10, 1, 0.1, ask - 0.01); val lose = Trading.position(10, 1, 0.2, ask + 0.01)
        val o1 = Trading.order(10, 1, 0.1, ask - 0.02); val o2 = Trading.order(10, 1, 0.1, ask - 0.03)
        val (_, deals) = dealsWith(win, lose, orders = listOf(o1, o2))
        fun header(i: Int) = Trading.rows(Trading.list(deals)).let { Trading.list(deals).getChildAt(i) }
        // Opens the header's select menu and picks one of its options.
        fun select(button: Int) { header(0).findViewById<View>(R.id.btn_deals_select).performClick(); AppTest.idleFor(300); Trading.choose(button) }
        // Reads the check marks from the app's repository, not from the row views.
        fun checked() = TradesRepository.mPositions.filter { it.isChecked }.map { it.ticketID }
        select(R.id.btnProfitable); assertEquals(listOf(win.ticket), checked())
        select(R.id.btnUnprofitable); assertEquals(listOf(lose.ticket), checked())
        select(R.id.btnSelectAll); assertEquals(setOf(win.ticket, lose.ticket), checked().toSet())
        header(0).findViewById<View>(R.id.btn_deals_close).performClick(); AppTest.idleFor(300)
        // Duplicating both checked buys doubles the account to four positions, all buys.
        Trading.choose(R.id.llDuplicateCheckedPositions)
        Trading.answer()
        AppTest.idleFor(3000) { account("1001").positions.size == 4 }
        assertEquals(listOf(1, 1, 1, 1), account("1001").positions.map { it.posType })
        AppTest.idleFor(3000) { TradesRepository.mPositions.size == 4 }
        Trading.rows(Trading.list(deals))
        // Cancel in the select menu clears every check mark.
        select(R.id.btnCancel); assertEquals(listOf<Long>(), checked())
        // With only win checked, the hedge adds one sell of the same 0.1.
        Trading.row(deals, "#${win.ticket}").findViewById<View>(R.id.cb_deal).performClick()
        header(0).findViewById<View>(R.id.btn_deals_close).performClick(); AppTest.idleFor(300)
        Trading.choose(R.id.llHedgeCheckedPositions)
        Trading.answer()
        AppTest.idleFor(3000) { account("1001").positions.size == 5 }
        assertEquals(2, account("1001").positions.last().posType); assertEquals(0.1, account("1001").positions.last().amount, 1e-9)
        AppTest.idleFor(3000) { TradesRepository.mPositions.size == 5 }
        Trading.row(deals, "#${lose.ticket}").findViewById<View>(R.id.cb_deal).performClick()
        header(0).findViewById<View>(R.id.btn_deals_close).performClick(); AppTest.idleFor(300)
        // Closing lose takes the server from five positions to four, and the repository must
        // follow.
        Trading.choose(R.id.llCloseCheckedPosition)
        assertTrue(dialogText(), dialogText().contains(str(R.string.close_positions_confirm)))
        Trading.answer()
        AppTest.idleFor(3000) { lose !in account("1001").positions }
        assertTrue(lose !in account("1001").positions)
        AppTest.idleFor(3000) { TradesRepository.mPositions.size == 4 }
        Trading.row(deals, "#${o1.orderId}").findViewById<View>(R.id.cb_deal).performClick()
        // The close button on the Orders row cancels the checked orders, so only o2 is left.
        Trading.row(deals, "Orders").findViewById<View>(R.id.btn_deals_close).performClick(); AppTest.idleFor(300)
        assertTrue(dialogText(), dialogText().contains(str(R.string.cancel_orders_confirm)))
        Trading.answer()
        AppTest.idleFor(3000) { o1 !in account("1001").orders }
        assertEquals(listOf(o2), account("1001").orders)
    }

    /** T14: net amount and average price per symbol. */
    @Test
    fun netDeals() {
        // Net per symbol is the signed amount sum and the amount-weighted price: EURUSD 1.0 + 0.5
        // − 0.5 = 1 buy at (1.08 + 0.545 − 0.55) / 1 = 1.075.
        val (main, _) = dealsWith(Trading.position(10, 1, 1.0, 1.08), Trading.position(10, 1, 0.5, 1.09), Trading.position(10, 2, 0.5, 1.1),
            Trading.position(11, 2, 0.3, 1.27))
        // Net deals is reached through the bottom bar, not the drawer.
        main.binding.bottomNav.findViewById<View>(R.id.item_net_deals).performClick(); AppTest.idleFor(500)
        val list = main.findViewById<ListView>(R.id.lvNetDeals)
        // The adapter items' toString gives each row's text.
        assertEquals(listOf("EURUSD Buy 1 @ 1.07500", "GBPUSD Sell 0.3 @ 1.27000"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
    }
}
