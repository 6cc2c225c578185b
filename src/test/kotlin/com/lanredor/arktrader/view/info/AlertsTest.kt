/*
 * Drives the alert screens under Robolectric after a demo login through AppTest. One test adds an
 * alert from the Alerts list's toolbar. The other starts AddAlertActivity with the intent the
 * symbol action sheet uses. AlertRoutes shows what StandInServer stored under "1001". Each wait
 * hands AppTest.idleFor a time and, where the test knows what it waits for, the condition to wait
 * on.
 */
package com.lanredor.arktrader.view.info

import android.content.Intent
import android.widget.EditText
import android.widget.Spinner
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.global.AlertActionType
import com.lanredor.arktrader.view.AddAlertActivity
import com.lanredor.arktrader.AppTest.choose
import com.lanredor.arktrader.view.info.Screens.rows
import com.lanredor.arktrader.view.info.Screens.started
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import server.AlertRoutes
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
class AlertsTest {
    companion object {
        /**
         * One server serves the whole class, so alerts stored by one test are still there in the
         * next.
         */
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    @Test
    fun addAnAlertFromTheToolbarWithTheFormsChecks() {
        val controller = AppTest.login("demo", "demo123")
        val main = controller.get()
        main.choose("Alerts")
        // Rows arrive from the server after the screen opens, so the test waits for the seeded
        // XAUUSD row before reading the list.
        AppTest.idleFor(5000) { main.rows(R.id.rv_alerts).any { it.startsWith("XAUUSD") } }
        assertTrue(main.rows(R.id.rv_alerts).contains("XAUUSD  Bid >= 2500.0\nWaiting"))

        // The count before the form lets the test show that the refused submits below store
        // nothing.
        val before = AlertRoutes.of("1001").size
        main.onOptionsItemSelected(RoboMenuItem(R.id.add_item))
        val add = main.started(AddAlertActivity::class.java)
        val symbol = add.findViewById<Spinner>(R.id.sp_alert_symbol)
        // Selects by item text rather than by index, and first throws if EURUSD is not listed.
        symbol.setSelection((0 until symbol.count).first { symbol.getItemAtPosition(it) == "EURUSD" })
        // Position 1 of the condition spinner is the one stored as "<=" below.
        add.findViewById<Spinner>(R.id.sp_alert_condition).setSelection(1)
        // A spinner tells of its new selection when laid out.
        Screens.texts(add.window.decorView)
        AppTest.idleFor(200)
        val price = add.findViewById<EditText>(R.id.et_alert_price)
        // Prefilled with the live bid.
        assertEquals(1.08, price.text.toString().toDouble(), 0.05)
        // Empty, zero, negative and non-numeric prices must each be refused with the same field
        // error.
        for (wrong in listOf("", "0", "-1", "abc")) {
            price.setText(wrong)
            add.findViewById<android.view.View>(R.id.btn_alert_add).performClick()
            assertEquals("Enter a price above 0", price.error)
        }
        AppTest.idleFor(300)
        // After a short pause for any stray request, the stored count must still equal the count
        // from before.
        assertEquals(before, AlertRoutes.of("1001").size)

        price.setText("5")
        add.findViewById<android.view.View>(R.id.btn_alert_add).performClick()
        AppTest.idleFor(5000) { add.isFinishing }
        val stored = AlertRoutes.of("1001").last()
        // EURUSD is stored as symbolId 10, with Bid as the price type because the price type
        // spinner was left untouched.
        assertEquals(listOf(10, "Bid", "<=", 5.0), listOf(stored.symbolId, stored.priceType, stored.condition, stored.price))

        // Back on the list, the new alert shows, reached (the bid is below 5).
        controller.pause().resume()
        AppTest.idleFor(5000) { main.rows(R.id.rv_alerts).any { it.startsWith("EURUSD") } }
        assertTrue(main.rows(R.id.rv_alerts).contains("EURUSD  Bid <= 5.0\nReached"))
    }

    @Test
    fun theSymbolsActionSheetPicksTheSymbol() {
        val main = AppTest.login("demo", "demo123").get()
        // As the action sheet's Alert row starts it.
        val intent = Intent(main, AddAlertActivity::class.java).putExtra("SymbolId", 20).putExtra("AlertActionType", AlertActionType.NEW_ALERT.ordinal)
        // setup() creates, starts and resumes the activity, so the form reads the SymbolId and
        // AlertActionType extras as it does when shown.
        val add = Robolectric.buildActivity(AddAlertActivity::class.java, intent).setup().get()
        AppTest.idleFor(200)
        assertEquals("XAUUSD", add.findViewById<Spinner>(R.id.sp_alert_symbol).selectedItem)
        // Position 1 of the price type spinner is Ask, and the price is refilled from the live
        // ask.
        add.findViewById<Spinner>(R.id.sp_alert_price_type).setSelection(1)
        Screens.texts(add.window.decorView)
        AppTest.idleFor(200)
        val ask = add.findViewById<EditText>(R.id.et_alert_price).text.toString().toDouble()
        // The tolerance of 100 allows for the live quote moving around 2350.
        assertEquals(2350.0, ask, 100.0)
        add.findViewById<android.view.View>(R.id.btn_alert_add).performClick()
        AppTest.idleFor(5000) { add.isFinishing }
        // The stored list must contain an alert for symbol 20 with the Ask type and exactly the
        // prefilled price.
        assertFalse(AlertRoutes.of("1001").none { it.symbolId == 20 && it.priceType == "Ask" && it.price == ask })
    }
}
