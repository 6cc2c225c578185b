/*
 * Checks the History screen: the period buttons, the type filter and the name sort from the
 * toolbar, and the custom date dialog. The data is the deals and money moves that StandInServer,
 * started once for the class, holds for the demo login. The history helper cuts each shown row
 * down to its type, an optional symbol and the profit. waitFor gives the list up to 5000 ms to
 * reach a row count, because rows reload after every change.
 */
package com.lanredor.arktrader.view.info

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.R
import com.lanredor.arktrader.view.MainActivity
import com.lanredor.arktrader.AppTest.choose
import com.lanredor.arktrader.view.info.Screens.rows
import com.lanredor.arktrader.view.info.Screens.tap
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    /** The shown rows as "type symbol profit". */
    private fun MainActivity.history(): List<String> = rows(R.id.rv_history).map { r ->
        r.split(Regex("\\s+")).let { "${it[2]} ${if (it.size == 6) it[3] + " " else ""}${it.last()}" }
    }

    private fun MainActivity.waitFor(n: Int) = AppTest.idleFor(5000) { rows(R.id.rv_history).size == n }

    @Test
    fun periodTypeAndSortFromTheToolbar() {
        // Removing the saved sort choice keeps a name sort left from an earlier run from
        // reordering the first lists.
        ATraderApp.prefs.remove("isSortByName")
        val main = AppTest.login("demo", "demo123").get()
        main.choose("History")
        // The last week: two deals, newest first, with the profit the stand-in worked out.
        main.waitFor(2)
        assertEquals(listOf("Buy EURUSD -300.0", "Sell GBPUSD 250.0"), main.history())

        // Month widens the window to four rows, adding a withdrawal and an older gold deal.
        main.tap("Month")
        main.waitFor(4)
        assertEquals(listOf("Buy EURUSD -300.0", "Sell GBPUSD 250.0", "Withdraw -500.0", "Buy XAUUSD 1275.0"), main.history())
        main.tap("3 months")
        // Three months brings five rows, and the filters below work on these.
        main.waitFor(5)

        // Clicking the filter view shows its choices, which tap then finds by text in the latest
        // dialog or on the screen.
        main.getHistoryFilter()!!.performClick()
        main.tap("Deals")
        // Deals drops the money moves, leaving three of the five rows.
        assertEquals(listOf("Buy EURUSD -300.0", "Sell GBPUSD 250.0", "Buy XAUUSD 1275.0"), main.history())
        main.onOptionsItemSelected(RoboMenuItem(R.id.sort_name))
        // The expected rows are sorted by symbol, EURUSD, GBPUSD, XAUUSD, whatever order they were
        // listed in.
        assertEquals(listOf("Sell GBPUSD 250.0", "Buy EURUSD -300.0", "Buy XAUUSD 1275.0").sortedBy { it.split(" ")[1] }, main.history())
        main.getHistoryFilter()!!.performClick()
        main.tap("Money moves")
        // Money moves keeps only the deposit and the withdrawal, neither of which has a symbol.
        assertEquals(listOf("Deposit 2000.0", "Withdraw -500.0"), main.history())
    }

    @Test
    fun customDatesMustBeValidAndInOrder() {
        val main = AppTest.login("demo", "demo123").get()
        main.choose("History")
        main.waitFor(2)
        // Dates are formatted as yyyy-MM-dd, the form the dialog's error message asks for.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        fun custom(from: String, to: String) {
            // The period button sits in the action view of the custom_time menu item, so it is
            // reached through that item.
            main.binding.toolbar.menu.findItem(R.id.custom_time).actionView!!.findViewById<android.view.View>(R.id.btn_history_period).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<EditText>(R.id.et_history_from).setText(from)
            dialog.findViewById<EditText>(R.id.et_history_to).setText(to)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            AppTest.idleFor(300)
        }
        // Days back from now at 86,400,000 ms per day; daysAgo(0) is today and daysAgo(1) is
        // yesterday.
        val daysAgo = { d: Int -> day.format(Date(System.currentTimeMillis() - d * 86_400_000L)) }
        // The cases are an impossible month 13, an empty start date, and a start date after the
        // end date.
        for ((from, to) in listOf("2026-13-01" to daysAgo(0), "" to daysAgo(0), daysAgo(1) to daysAgo(2))) {
            // Resetting means the toast read below comes from this attempt alone.
            ShadowToast.reset()
            custom(from, to)
            assertEquals("Enter both dates as yyyy-MM-dd, the first not after the second", ShadowToast.getTextOfLatestToast())
            // A refused window leaves the two rows of the last week showing.
            assertEquals(2, main.rows(R.id.rv_history).size)
        }
        // Only the deposit of 120 days ago lies in this window.
        custom(daysAgo(125), daysAgo(115))
        main.waitFor(1)
        assertEquals(listOf("Deposit 10000.0"), main.history())
        // The period label shows the chosen dates joined by "to".
        assertEquals("${daysAgo(125)} to ${daysAgo(115)}", main.findViewById<android.widget.TextView>(R.id.tv_history_period).text.toString())
    }
}
