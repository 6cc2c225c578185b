/*
 * Runs the trade screen's flows end to end against StandInServer's shared state. Each test clears
 * or seeds accounts through Trading, logs in, opens DoTradeActivity with the intents the app uses,
 * types and taps, then reads the server's positions and orders or the rows of the app's Deals
 * list. Direct edits to the server's lists are wrapped in synchronized(StandInServer.state), the
 * same lock Trading.clear and Trading.seed take. Expected prices are built at run time from the
 * symbol's bid and ask with tolerances, because the feed moves between reads.
 */
package com.lanredor.arktrader.view

import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.repository.TradesRepository
import com.lanredor.arktrader.view.Trading.account
import com.lanredor.arktrader.view.Trading.dialogText
import com.lanredor.arktrader.view.Trading.enabled
import com.lanredor.arktrader.view.Trading.tap
import com.lanredor.arktrader.view.Trading.type
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.StandInServer

/** The trade screen's jobs (T1-T9) against the stand-in's trading logic. */
@RunWith(RobolectricTestRunner::class)
class TradeTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    /**
     * Message strings come from the app's resources, so the checks follow whatever text the app
     * shows.
     */
    private fun str(id: Int) = ATraderApp.appContext.getString(id)
    /**
     * Waits up to 5 s for the screen to finish; on timeout the assertion message is the text of
     * any open dialog, which shows why the action was refused.
     */
    private fun DoTradeActivity.waitDone() { AppTest.idleFor(5000) { isFinishing }; assertTrue(dialogText(), isFinishing) }

    /** T1 + T10: a market buy from the trade screen fills at the live ask and shows in Deals under Positions. */
    @Test
    fun newMarketOrderAppearsInDeals() {
        // Clearing first leaves only the position this buy makes, so single() below holds.
        Trading.clear("1001")
        val main = AppTest.login("demo", "demo123").get()
        val trade = Trading.newTrade(10, "EURUSD")
        trade.type(R.id.etAmount, "0.5")
        // The shown ask is read before tapping, and the fill is checked against it within 0.0003
        // to allow ticks in between.
        val ask = Trading.symbol(10).askShown
        trade.tap(R.id.bBuy)
        trade.waitDone()
        val p = account("1001").positions.single()
        assertEquals(1, p.posType); assertEquals(0.5, p.amount, 1e-9)
        assertEquals(ask, p.price, 0.0003)
        val deals = Trading.deals(main)
        // Waits up to 3 s for the new ticket's row, since Deals learns of the position after the
        // trade.
        AppTest.idleFor(3000) { Trading.rows(Trading.list(deals)).any { "#${p.ticket}" in it } }
        val rows = Trading.rows(Trading.list(deals))
        // The rows are a Positions header, the one position and an Orders header, in that order.
        assertEquals(3, rows.size)
        assertTrue(rows[0], rows[0].startsWith("Positions"))
        assertTrue(rows[1], rows[1].startsWith("#${p.ticket} EURUSD Buy 0.5 @"))
        assertTrue(rows[2], rows[2].startsWith("Orders"))
    }

    /** T1: a physical account confirms each order; selling below the average bought price gets "No sell at loss". */
    @Test
    fun physicalAccountConfirmsAndMayNotSellAtLoss() {
        Trading.clear("6001")
        val gold = Trading.symbol(20)
        // A seeded 1.0 bought 5 above the shown ask lifts the average bought price above the
        // market, so a later sell would be at a loss.
        synchronized(StandInServer.state) { account("6001").positions += Trading.position(20, 1, 1.0, gold.askShown + 5) }
        AppTest.login("metals", "metals123")
        val trade = Trading.newTrade(20, "XAUUSD")
        trade.type(R.id.etAmount, "0.5")
        trade.tap(R.id.bBuy)
        assertTrue(dialogText(), dialogText().contains("Do you want to buy 0.5 XAUUSD?"))
        Trading.answer()
        trade.waitDone()
        // The confirmed buy adds 0.5 after the seeded 1.0.
        assertEquals(listOf(1.0, 0.5), account("6001").positions.map { it.amount })
        val sell = Trading.newTrade(20, "XAUUSD")
        sell.type(R.id.etAmount, "0.5")
        sell.tap(R.id.bSell)
        assertTrue(dialogText(), dialogText().contains("Do you want to sell 0.5 XAUUSD?"))
        Trading.answer()
        // The refusal arrives in a dialog once the server answers, and the account keeps its two
        // positions.
        AppTest.idleFor(3000) { dialogText().contains(str(R.string.no_sell_at_loss)) }
        assertTrue(dialogText(), dialogText().contains(str(R.string.no_sell_at_loss)))
        assertEquals(2, account("6001").positions.size)
    }

    /** T2: a buy limit below the market with an expiry is kept as a pending order. */
    @Test
    fun newPendingOrder() {
        Trading.clear("1001")
        AppTest.login("demo", "demo123")
        val trade = Trading.newTrade(10, "EURUSD")
        trade.tap(R.id.rPending)
        trade.tap(R.id.rBuyLimit)
        // The buy limit sits 0.01 under the bid, below the market.
        val price = Trading.symbol(10).bid - 0.01
        trade.type(R.id.etAmount, "0.2")
        trade.type(R.id.et_expiry, "2099-01-01 12:00")
        trade.type(R.id.etAtPrice, "%.5f".format(price))
        assertTrue(trade.enabled(R.id.bPlace))
        trade.tap(R.id.bPlace)
        trade.waitDone()
        val o = account("1001").orders.single()
        // The server must hold the order with limitType 1, amount 0.2 and the typed price to
        // within 1e-5.
        assertEquals(1, o.limitType); assertEquals(0.2, o.amount, 1e-9); assertEquals(price, o.price, 1e-5)
        assertEquals("2099-01-01 12:00", o.expiry)
    }

    /** T3: a position closes in part, then in whole; its P/L goes to the balance. */
    @Test
    fun closePositionPartThenWhole() {
        Trading.clear("1001")
        // Bought 500 points below the market, so its P/L stays a gain however the feed moves.
        val p = Trading.position(10, 1, 1.0, Trading.symbol(10).askShown - 0.005)
        synchronized(StandInServer.state) { account("1001").positions += p }
        val main = AppTest.login("demo", "demo123").get()
        val deals = Trading.deals(main)
        // menu taps the row and then the close entry and returns the intent it started; open
        // builds the screen from it.
        val close = Trading.open(Trading.menu(main, deals, "#${p.ticket}", R.id.llClose)!!)
        // The close screen starts with the position's whole amount, shown as 1.
        assertEquals("1", close.findViewById<android.widget.EditText>(R.id.etAmount).text.toString())
        close.type(R.id.etAmount, "0.3")
        close.tap(R.id.bClose)
        close.waitDone()
        // p is the object the server holds, so after closing 0.3 of 1.0 its amount reads 0.7.
        assertEquals(0.7, p.amount, 1e-9)
        AppTest.idleFor(3000) { Trading.rows(Trading.list(deals)).any { "#${p.ticket} EURUSD Buy 0.7" in it } }
        // The balance is read after the partial close, so only the whole close's gain is measured.
        val balance = account("1001").balance
        val whole = Trading.open(Trading.menu(main, deals, "#${p.ticket}", R.id.llClose)!!)
        whole.tap(R.id.bClose)
        whole.waitDone()
        assertTrue(account("1001").positions.isEmpty())
        assertTrue(account("1001").balance > balance)
    }

    /** T4: a buy closes by hedge against the chosen sell ticket, for the smaller amount. */
    @Test
    fun closeByHedge() {
        Trading.clear("1001")
        // A 1.0 buy and a 0.4 sell on the same symbol; a hedge close takes the smaller 0.4 from
        // each.
        val buy = Trading.position(10, 1, 1.0, 1.08); val sell = Trading.position(10, 2, 0.4, 1.09)
        synchronized(StandInServer.state) { account("1001").positions += listOf(buy, sell) }
        val main = AppTest.login("demo", "demo123").get()
        val deals = Trading.deals(main)
        val hedge = Trading.open(Trading.menu(main, deals, "#${buy.ticket}", R.id.llCloseHedge)!!)
        val spinner = hedge.findViewById<Spinner>(R.id.spTicketSelect)
        val amount = hedge.findViewById<android.widget.EditText>(R.id.etAmount)
        assertEquals(listOf("N/A", "Ticket#: ${sell.ticket} (SELL, 0.4)"), (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })
        // With "N/A" the position's amount stays; the picked ticket sets the smaller amount.
        assertEquals("1", amount.text.toString())
        spinner.setSelection(1)
        // The listener is called directly with position 1 after setSelection, so the amount update
        // runs without waiting for the spinner's own callback.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 1, 1)
        AppTest.idleFor(200)
        assertEquals("0.4", amount.text.toString())
        assertTrue(hedge.enabled(R.id.bCloseByHedge))
        hedge.tap(R.id.bCloseByHedge)
        hedge.waitDone()
        // The sell is gone and the buy keeps 1.0 - 0.4 = 0.6.
        assertEquals(listOf(buy.ticket), account("1001").positions.map { it.ticket })
        assertEquals(0.6, buy.amount, 1e-9)
    }

    /** T5: managing a position sets its SL and TP as an SL/TP order. */
    @Test
    fun managePositionSetsSlTp() {
        Trading.clear("1001")
        val p = Trading.position(10, 1, 1.0, Trading.symbol(10).askShown)
        synchronized(StandInServer.state) { account("1001").positions += p }
        val main = AppTest.login("demo", "demo123").get()
        val manage = Trading.open(Trading.menu(main, Trading.deals(main), "#${p.ticket}", R.id.llManage)!!)
        val bid = Trading.symbol(10).bid
        // SL goes 0.01 under and TP 0.01 over the bid.
        manage.type(R.id.etSl, "%.5f".format(bid - 0.01))
        manage.type(R.id.etTp, "%.5f".format(bid + 0.01))
        manage.tap(R.id.bModifyMarket)
        manage.waitDone()
        val o = account("1001").orders.single()
        // One order with orderType 5, the type Trading.order gives any order tied to a position,
        // linked by posTicket and carrying the whole 1.0.
        assertEquals(5, o.orderType); assertEquals(p.ticket, o.posTicket); assertEquals(1.0, o.amount, 1e-9)
        assertEquals(bid - 0.01, o.sl, 1e-5); assertEquals(bid + 0.01, o.tp, 1e-5)
    }

    /** T6: modifying an entry order changes its price and amount. */
    @Test
    fun updateEntryOrder() {
        Trading.clear("1001")
        val price = Trading.symbol(10).bid - 0.01
        // A limitType 1 order under the bid, which the modify screen must show as a buy limit.
        val o = Trading.order(10, 1, 0.2, price)
        synchronized(StandInServer.state) { account("1001").orders += o }
        val main = AppTest.login("demo", "demo123").get()
        val modify = Trading.open(Trading.menu(main, Trading.deals(main), "#${o.orderId}", R.id.llModify)!!)
        assertTrue(modify.findViewById<android.widget.RadioButton>(R.id.rBuyLimit).isChecked)
        modify.type(R.id.etAtPrice, "%.5f".format(price - 0.001))
        modify.type(R.id.etAmount, "0.3")
        modify.tap(R.id.bModifyPending)
        modify.waitDone()
        // o is the server's own object, so its fields show the change.
        assertEquals(price - 0.001, o.price, 1e-5); assertEquals(0.3, o.amount, 1e-9)
    }

    /** T7: modifying an SL/TP order changes its TP. */
    @Test
    fun updateSlTpOrder() {
        Trading.clear("1001")
        val bid = Trading.symbol(10).bid
        val p = Trading.position(10, 1, 1.0, bid)
        // With posTicket set Trading.order gives orderType 5, making this the position's SL/TP
        // order with SL and TP 0.01 either side of the bid.
        val o = Trading.order(10, 0, 1.0, 0.0, posTicket = p.ticket, sl = bid - 0.01, tp = bid + 0.01)
        synchronized(StandInServer.state) { account("1001").positions += p; account("1001").orders += o }
        val main = AppTest.login("demo", "demo123").get()
        val modify = Trading.open(Trading.menu(main, Trading.deals(main), "#${o.orderId}", R.id.llModify)!!)
        modify.type(R.id.etTp, "%.5f".format(bid + 0.02))
        modify.tap(R.id.bModifyPending)
        modify.waitDone()
        // Only TP moves; SL must keep its old value.
        assertEquals(bid + 0.02, o.tp, 1e-5); assertEquals(bid - 0.01, o.sl, 1e-5)
    }

    /** T8: one order for both accounts, after the multi-account confirmation. */
    @Test
    fun orderForSeveralAccounts() {
        Trading.clear("1001"); Trading.clear("1002")
        AppTest.login("demo", "demo123")
        val trade = Trading.newTrade(10, "EURUSD")
        trade.type(R.id.etAmount, "0.1")
        trade.tap(R.id.bAddUser)
        // The add-user dialog is an AppCompat AlertDialog listing accounts; clicking position 1
        // adds the second account before the positive answer.
        val list: ListView = (Trading.dialog() as androidx.appcompat.app.AlertDialog).listView
        list.performItemClick(null, 1, 1)
        Trading.answer()
        assertEquals("2", trade.findViewById<android.widget.TextView>(R.id.tv_listCounter).text.toString())
        trade.tap(R.id.bBuy)
        assertTrue(dialogText(), dialogText().contains(str(R.string.multiple_trade_confirm)))
        Trading.answer()
        trade.waitDone()
        // The one order opens a position in each account.
        assertEquals(1, account("1001").positions.size); assertEquals(1, account("1002").positions.size)
    }

    /**
     * Amounts in the account's dollars: 0.1 lot of USDJPY needs about $100 of margin; an SL given as a value of
     * -$100 lies 0.01 below a 0.1-lot EURUSD buy and 1% below a USDJPY one; a yen's move on 0.1 lot is 10,000 yen in dollars.
     */
    @Test
    fun amountsInTheAccountsCurrency() {
        Trading.clear("1001")
        AppTest.login("demo", "demo123")
        for ((id, name) in listOf(10 to "EURUSD", 12 to "USDJPY")) {
            val trade = Trading.newTrade(id, name)
            trade.type(R.id.etAmount, "0.1")
            trade.tap(R.id.rAtValue)
            trade.type(R.id.etSl, "-100")
            // Only USDJPY's required margin is checked, after removing thousands separators, to
            // within $1.
            if (id == 12) assertEquals(100.0, trade.findViewById<TextView>(R.id.tvBuyRequiredMarginValue).text.toString().replace(",", "").toDouble(), 1.0)
            trade.tap(R.id.bBuy)
            trade.waitDone()
        }
        // Destructuring takes the first two positions as EURUSD then USDJPY, the order they were
        // traded in.
        val (eur, jpy) = account("1001").positions
        assertEquals(eur.price - 0.01, eur.sl, 5e-4)
        assertEquals(jpy.price * 0.99, jpy.sl, 0.05)
        assertEquals(100.0, StandInServer.state.margin(jpy), 1.0)
        // Bought 1 yen under the shown bid, 0.1 lot gains 10,000 yen, worth 10,000 / bid dollars;
        // at a bid of 150 that is about 66.7, checked within 2.
        val old = Trading.position(12, 1, 0.1, Trading.symbol(12).bidShown - 1)
        Trading.seed("1001", old)
        AppTest.idleFor(1000)
        // TradesRepository holds the app's positions, so this checks the app's own P/L figure
        // rather than the server's.
        assertEquals(10_000 / Trading.symbol(12).bidShown, TradesRepository.mPositions.single { it.ticketID == old.ticket }.pl, 2.0)
    }

    /** T9: the amount, price, SL/TP and policy checks and their messages. */
    @Test
    fun checksAndMessages() {
        Trading.clear("1001")
        // Symbol 21 is made untradable before login, so opening it at the end meets the no-policy
        // toast.
        Trading.symbol(21).tradable = false
        AppTest.login("demo", "demo123")
        val gold = Trading.newTrade(20, "XAUUSD")
        // Each of these amounts must leave both buttons disabled for XAUUSD, while 0.2 is
        // accepted.
        for (bad in listOf("", "0", "0.05", "21", "0.15")) {
            gold.type(R.id.etAmount, bad)
            assertFalse(bad, gold.enabled(R.id.bBuy) || gold.enabled(R.id.bSell))
        }
        gold.type(R.id.etAmount, "0.2")
        assertTrue(gold.enabled(R.id.bBuy) && gold.enabled(R.id.bSell))
        val trade = Trading.newTrade(10, "EURUSD")
        trade.type(R.id.etAmount, "-1")
        trade.tap(R.id.bAmountQuestion)
        assertTrue(dialogText(), dialogText().contains(str(R.string.do_trade_amount)))
        Trading.answer()
        trade.type(R.id.etAmount, "0.1")
        trade.tap(R.id.rPending)
        trade.tap(R.id.rBuyLimit)
        // An empty price and a zero price each get the price message when placing.
        for (empty in listOf("", "0")) {
            trade.type(R.id.etAtPrice, empty)
            trade.tap(R.id.bPlace)
            assertTrue(dialogText(), dialogText().contains(str(R.string.do_trade_price)))
            Trading.answer()
        }
        // A buy limit above the ask disables bPlace, and no order reaches the server.
        trade.type(R.id.etAtPrice, "%.5f".format(Trading.symbol(10).ask + 0.01))
        assertFalse(trade.enabled(R.id.bPlace))
        assertTrue(account("1001").orders.isEmpty())

        val p = Trading.position(10, 1, 1.0, 1.08)
        Trading.seed("1001", p)
        // Manage opens straight from an intent with the position's ticket, without going through
        // the deals menu.
        val manage = Trading.open(android.content.Intent(ATraderApp.appContext, DoTradeActivity::class.java)
            .putExtra("ActionType", com.lanredor.arktrader.data.global.ActionType.MANAGE_POSITION.value)
            .putExtra("TicketId", p.ticket).putExtra("SymbolId", 10).putExtra("SymbolName", "EURUSD").putExtra("BuySell", 1))
        // Modifying with no SL or TP typed gets the SL/TP message.
        manage.tap(R.id.bModifyMarket)
        assertTrue(dialogText(), dialogText().contains(str(R.string.do_trade_SLTP)))
        Trading.answer()

        Trading.newTrade(21, "XAGUSD")
        assertEquals(str(R.string.do_trade_no_policy), ShadowToast.getTextOfLatestToast())
    }
}
