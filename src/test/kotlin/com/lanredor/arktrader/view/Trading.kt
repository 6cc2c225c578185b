package com.lanredor.arktrader.view

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.global.ActionType
import com.lanredor.arktrader.data.repository.TradesRepository
import com.lanredor.arktrader.view.fragment.DealsFragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.Order
import server.Position
import server.StandInServer

/** What the trading tests share: the trade and deals screens opened as the app opens them, dialogs, the stand-in's accounts. */
object Trading {
    fun account(id: String) = StandInServer.state.account(id)!!
    fun symbol(id: Int) = StandInServer.state.symbol(id)!!

    /** Empties the stand-in account's positions and orders (tests of a class share the stand-in). */
    fun clear(accountId: String) = synchronized(StandInServer.state) { account(accountId).positions.clear(); account(accountId).orders.clear() }

    fun order(symbolId: Int, limitType: Int, amount: Double, price: Double, posTicket: Long = 0, sl: Double = 0.0, tp: Double = 0.0) =
        Order(StandInServer.state.nextTicket.incrementAndGet(), symbolId, if (posTicket > 0) 5 else limitType, limitType, amount, price, sl, tp, posTicket, openTime = "2024-01-01 10:00:00")

    /** Puts a position straight into the stand-in's account (as if traded earlier) and lets the app hear of it. */
    fun seed(accountId: String, vararg positions: Position, orders: List<Order> = emptyList()) {
        synchronized(StandInServer.state) { account(accountId).positions += positions; account(accountId).orders += orders }
        server.push(accountId, "positions")
        AppTest.idleFor(5000) { TradesRepository.mPositions.size == account(accountId).positions.size && TradesRepository.mEntryOrders.size + TradesRepository.mSltpOrders.size == account(accountId).orders.size }
    }

    fun position(symbolId: Int, side: Int, amount: Double, price: Double, openTime: String = "2024-01-01 10:00:00") =
        Position(StandInServer.state.nextTicket.incrementAndGet(), symbolId, side, amount, price, openTime)

    /** Starts the trade screen with intent (as the quote sheet and the deals menus start it). */
    fun open(intent: Intent): DoTradeActivity =
        Robolectric.buildActivity(DoTradeActivity::class.java, intent).setup().get().also { AppTest.idleFor(300) }

    fun newTrade(symbolId: Int, name: String) = open(
        Intent(ATraderApp.appContext, DoTradeActivity::class.java).putExtra("ActionType", ActionType.NEW_TRADE.value)
            .putExtra("SymbolId", symbolId).putExtra("SymbolName", name)
    )

    fun Activity.type(id: Int, text: String) { findViewById<EditText>(id).setText(text); AppTest.idleFor(100) }
    fun Activity.tap(id: Int) { findViewById<View>(id).performClick(); AppTest.idleFor(200) }
    fun Activity.enabled(id: Int) = findViewById<View>(id).isEnabled

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The texts of the dialog on top (title, message, buttons). */
    fun dialogText(): String = dialog()?.window?.decorView?.let { texts(it).joinToString(" | ") }.orEmpty()

    fun answer(which: Int = DialogInterface.BUTTON_POSITIVE) {
        when (val d = dialog()) {
            is android.app.AlertDialog -> d.getButton(which).performClick()
            is androidx.appcompat.app.AlertDialog -> d.getButton(which).performClick()
            else -> error("no dialog: $d")
        }
        AppTest.idleFor(200)
    }

    /** Taps the row whose view has id in the bottom sheet or dialog on top. */
    fun choose(id: Int) { dialog()!!.findViewById<View>(id).performClick(); AppTest.idleFor(200) }

    /** Opens the deals screen from the bottom bar. */
    fun deals(main: MainActivity): DealsFragment {
        main.binding.bottomNav.findViewById<View>(R.id.item_deals).performClick()
        AppTest.idleFor(500)
        return main.supportFragmentManager.fragments.filterIsInstance<DealsFragment>().single()
    }

    fun list(deals: DealsFragment): RecyclerView = deals.requireView().findViewById(R.id.rvDeals)

    /** The deals row that shows text. */
    fun row(deals: DealsFragment, text: String): View {
        rows(list(deals))
        val l = list(deals)
        return (0 until l.childCount).map { l.getChildAt(it) }.first { texts(it).joinToString(" ").contains(text) }
    }

    /** Taps the row showing text, then the menu entry item; returns the screen it starts, if any. */
    fun menu(main: MainActivity, deals: DealsFragment, text: String, item: Int): Intent? {
        row(deals, text).performClick(); AppTest.idleFor(300)
        choose(item)
        return shadowOf(main).nextStartedActivity
    }

    /** The rows of a list as shown: each row's texts joined. */
    fun rows(list: ViewGroup): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" ").trim() }
    }
}
