/*
 * Checks the profit and margin calculators reached from the drawer, under Robolectric against
 * StandInServer, which is started once for the class. The calc helper finds the visible fragment
 * holding the Calculate button. It picks the symbol and side by item text and lays the screen out
 * so the selections reach the fragment. It then fills only the non-null fields, taps Calculate and
 * returns the result text. A refused input shows as an empty result together with an error on its
 * field, which error reads from whichever visible fragment holds that field.
 */
package com.lanredor.arktrader.view.info

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.R
import com.lanredor.arktrader.view.MainActivity
import com.lanredor.arktrader.AppTest.choose
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
class CalculatorsTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    /** Fills the shown calculator (null leaves a field as prefilled), taps Calculate and returns the result. */
    private fun MainActivity.calc(symbol: String, side: String, lots: String?, open: String?, close: String? = null): String {
        // Only a visible fragment with a Calculate button counts, so a hidden calculator from an
        // earlier choice is never filled.
        val root = supportFragmentManager.fragments.first { it.isVisible && it.view?.findViewById<View>(R.id.btn_calc) != null }.requireView()
        // Picks the spinner item by its text; first throws if no item matches.
        fun spin(id: Int, item: String) = root.findViewById<Spinner>(id).let { s -> s.setSelection((0 until s.count).first { s.getItemAtPosition(it) == item }) }
        spin(R.id.sp_calc_symbol, symbol); spin(R.id.sp_calc_side, side)
        // A spinner tells of its new selection when laid out.
        Screens.texts(window.decorView)
        AppTest.idleFor(100)
        // Pairs each field with its value; close defaults to null, so the margin calls leave that
        // field as it is.
        listOf(R.id.et_calc_amount to lots, R.id.et_calc_open_price to open, R.id.et_calc_close_price to close)
            .forEach { (id, v) -> if (v != null) root.findViewById<EditText>(id).setText(v) }
        root.findViewById<View>(R.id.btn_calc).performClick()
        return root.findViewById<TextView>(R.id.tv_calc_result).text.toString()
    }

    private fun MainActivity.error(id: Int) = supportFragmentManager.fragments.first { it.isVisible && it.view?.findViewById<View>(id) != null }
        .requireView().findViewById<EditText>(id).error?.toString()

    @Test
    fun profitAndMarginByTheSymbolsPolicy() {
        val main = AppTest.login("demo", "demo123").get()
        main.choose("Profit calculator")
        // 2 lots of EURUSD (contract 100,000) bought at 1.08500 and sold at 1.08750.
        assertEquals("Profit: 500.00", main.calc("EURUSD", "Buy", "2", "1.085", "1.0875"))
        // Selling across the same move gives the same amount with the opposite sign.
        assertEquals("Profit: -500.00", main.calc("EURUSD", "Sell", "2", "1.085", "1.0875"))

        main.choose("Margin calculator")
        // Forex: 1% of the value (2 x 100,000 x 1.085); gold: fixed per lot, 1,000 to buy and 1,200 to sell.
        assertEquals("Required margin: 2,170.00", main.calc("EURUSD", "Buy", "2", "1.085"))
        // 1.5 lots x 1,000 per lot = 1,500.00; the price plays no part.
        assertEquals("Required margin: 1,500.00", main.calc("XAUUSD", "Buy", "1.5", "2350"))
        // For a sell, 1.5 x 1,200 = 1,800.00.
        assertEquals("Required margin: 1,800.00", main.calc("XAUUSD", "Sell", "1.5", "2350"))
    }

    @Test
    fun theAmountKeepsToThePolicyAndPricesMustBeAboveZero() {
        val main = AppTest.login("demo", "demo123").get()
        main.choose("Profit calculator")
        // Prefilled: the policy's minimum amount and the live prices.
        assertEquals("Profit: ", main.calc("XAUUSD", "Buy", null, null, null).take(8))
        // 0.05 is below the 0.1 minimum, 25 is above the 20 maximum, 1.25 is off the 0.1 step, and
        // the last two are empty and non-numeric.
        for (lots in listOf("0.05", "25", "1.25", "", "x")) {
            // The lots value serves as the message, naming the case that failed; a refused amount
            // leaves the result empty.
            assertEquals(lots, "", main.calc("XAUUSD", "Buy", lots, "2350", "2360"))
            assertEquals("Amount from 0.1 to 20 in steps of 0.1", main.error(R.id.et_calc_amount))
        }
        // A 10-point rise on 1 lot giving 1,000.00 works out to 100 per point per lot for XAUUSD.
        assertEquals("Profit: 1,000.00", main.calc("XAUUSD", "Buy", "1", "2350", "2360"))
        // A zero close price is refused with an empty result, as is the empty open price after it.
        assertEquals("", main.calc("XAUUSD", "Buy", "1", "2350", "0"))
        assertEquals("Enter a price above 0", main.error(R.id.et_calc_close_price))
        assertEquals("", main.calc("XAUUSD", "Buy", "1", "", "2360"))
        assertEquals("Enter a price above 0", main.error(R.id.et_calc_open_price))
    }
}
