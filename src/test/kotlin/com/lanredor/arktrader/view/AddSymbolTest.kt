package com.lanredor.arktrader.view

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.JedisClient
import com.lanredor.arktrader.data.repository.UnPwRepository
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
class AddSymbolTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    @Before fun freshFeed() = JedisClient.unSubscribe()

    private fun AddSymbolActivity.rows(): List<Pair<String, String>> {
        window.decorView.laidOut()
        val list = findViewById<RecyclerView>(R.id.rv_add_symbol)
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.tv_name).text.toString() to it.findViewById<TextView>(R.id.tvCount).text.toString()
        }
    }

    private fun AddSymbolActivity.names() = rows().map { it.first }

    private fun AddSymbolActivity.tap(name: String) {
        val list = findViewById<RecyclerView>(R.id.rv_add_symbol)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_name).text.toString() == name }.performClick()
    }

    @Test
    fun drillDownSearchAndAddToTheList() {
        val controller = AppTest.login("demo", "demo123")
        val main = controller.get()
        AppTest.idleFor(8000) { main.quoteNames() == listOf("EURUSD", "GBPUSD", "USDJPY") }
        main.chooseMenu(R.id.add_symbol)
        val intent = shadowOf(main).nextStartedActivity
        controller.pause().stop()
        val add = Robolectric.buildActivity(AddSymbolActivity::class.java, intent).setup().get()

        // Groups with their listed/all symbol counts; a group lists the symbols not yet listed.
        assertEquals(listOf("Forex" to "3/4", "Metals" to "0/2"), add.rows())
        add.tap("Forex")
        assertEquals(listOf("USDCHF" to ""), add.rows())
        add.onBackPressed()
        add.tap("Metals")
        assertEquals(listOf("XAUUSD", "XAGUSD"), add.names())
        add.onBackPressed()
        assertEquals(listOf("Forex", "Metals"), add.names())

        // The search covers every symbol not yet listed.
        add.findViewById<EditText>(R.id.et_symbol_search).setText("usd")
        assertEquals(listOf("USDCHF", "XAUUSD", "XAGUSD"), add.names())
        add.tap("XAUUSD")
        assertEquals("Symbol added.", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("USDCHF", "XAGUSD"), add.names())
        // Back clears the search, then closes.
        add.onBackPressed()
        assertEquals(listOf("Forex", "Metals"), add.names())
        add.onBackPressed()
        assertTrue(add.isFinishing)

        controller.restart().resume()
        AppTest.idleFor(5000) { main.quoteNames().size == 4 }
        assertEquals(listOf("EURUSD", "GBPUSD", "USDJPY", "XAUUSD"), main.quoteNames())
        assertEquals("10|11|12|20", UnPwRepository.getSymbolIds())
    }

    @Test
    fun aStickySlotPickReturnsOkAndSavesThePick() {
        AppTest.login("demo", "demo123")
        val bundle = Bundle().apply { putBoolean("script2", true) }
        val pick = Robolectric.buildActivity(AddSymbolActivity::class.java,
            android.content.Intent(ATraderApp.appContext, AddSymbolActivity::class.java).putExtra("intent.bundle", bundle)).setup().get()
        // Every symbol can be picked, listed or not.
        pick.findViewById<EditText>(R.id.et_symbol_search).setText("usd")
        assertEquals(listOf("EURUSD", "GBPUSD", "USDJPY", "USDCHF", "XAUUSD", "XAGUSD"), pick.names())
        pick.findViewById<EditText>(R.id.et_symbol_search).setText("")
        pick.tap("Forex")
        assertEquals(listOf("EURUSD", "GBPUSD", "USDJPY", "USDCHF"), pick.names())
        pick.tap("GBPUSD")
        assertTrue(pick.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(pick).resultCode)
        assertEquals("11", ATraderApp.prefs.pull("script21001", ""))
    }
}
