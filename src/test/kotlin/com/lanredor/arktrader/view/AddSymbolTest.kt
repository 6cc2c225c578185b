/*
 * Tests the symbol picker in both of its uses. In the first, opened from the main screen's menu,
 * it adds symbols to the quote list: groups show listed/all counts, a group or search shows only
 * symbols not yet listed, and back steps out of a search or group before closing. In the second,
 * opened for a result by a long press on a sticky slot, every symbol can be picked and the slot
 * then shows its live bid. Rows are read from the list's laid-out children, and each test starts
 * with the Redis feed unsubscribed.
 */
package com.lanredor.arktrader.view

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.JedisClient
import com.lanredor.arktrader.data.repository.UnPwRepository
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
import org.robolectric.shadows.ShadowToast
import server.StandInServer

/**
 * Q4 adding a symbol to the list, Q5 picking a sticky slot's symbol.
 * The test of the live price runs first (name order): a feed flush still queued when a test ends
 * is dropped with the main looper's queue, and the feed then waits for it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class AddSymbolTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    /**
     * Drops a feed subscription left by an earlier login, so this test's login subscribes afresh.
     */
    @Before fun freshFeed() = JedisClient.unSubscribe()

    /**
     * Reads only the children the RecyclerView has attached, so the decor view is laid out first;
     * each row pairs the name with its count text.
     */
    private fun AddSymbolActivity.rows(): List<Pair<String, String>> {
        window.decorView.laidOut()
        val list = findViewById<RecyclerView>(R.id.rv_add_symbol)
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.tv_name).text.toString() to it.findViewById<TextView>(R.id.tvCount).text.toString()
        }
    }

    private fun AddSymbolActivity.names() = rows().map { it.first }

    private fun AddSymbolActivity.tap(name: String) {
        window.decorView.laidOut()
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
        // Main is paused and stopped as it would be behind the picker, so that the restart and
        // resume at the end make it show the list again.
        controller.pause().stop()
        val add = Robolectric.buildActivity(AddSymbolActivity::class.java, intent).setup().get()

        // Groups with their listed/all symbol counts; a group lists the symbols not yet listed.
        assertEquals(listOf("Forex" to "3/4", "Metals" to "0/2"), add.rows())
        add.tap("Forex")
        // Inside a group only the unlisted symbol shows, and a symbol row has an empty count.
        assertEquals(listOf("USDCHF" to ""), add.rows())
        add.onBackPressed()
        add.tap("Metals")
        assertEquals(listOf("XAUUSD", "XAGUSD"), add.names())

        // The search covers every symbol not yet listed; back clears it.
        add.findViewById<EditText>(R.id.et_symbol_search).setText("usd")
        // The search matches case-insensitively here: "usd" finds USDCHF and both metals, and
        // skips the three listed pairs.
        assertEquals(listOf("USDCHF", "XAUUSD", "XAGUSD"), add.names())
        add.onBackPressed()
        add.tap("XAUUSD")
        assertEquals("Symbol added.", ShadowToast.getTextOfLatestToast())
        // The added symbol leaves the page at once, and the search that led to it is gone, so the
        // Metals group shows again.
        assertEquals(listOf("XAGUSD"), add.names())
        // A search typed and cleared there leaves the added symbol off the page.
        add.findViewById<EditText>(R.id.et_symbol_search).setText("x")
        add.findViewById<EditText>(R.id.et_symbol_search).setText("")
        assertEquals(listOf("XAGUSD"), add.names())
        // Waits for the stored symbol ids to gain 20, the added symbol, after the three already
        // listed.
        AppTest.idleFor(5000) { UnPwRepository.getSymbolIds() == "10|11|12|20" }
        // Back steps up a level, counting anew, then closes.
        add.onBackPressed()
        // Counts are taken again on the way up: Metals now has 1 of 2 listed.
        assertEquals(listOf("Forex" to "3/4", "Metals" to "1/2"), add.rows())
        add.onBackPressed()
        assertTrue(add.isFinishing)

        controller.restart().resume()
        // The resumed main screen lists the added symbol last.
        assertEquals(listOf("EURUSD", "GBPUSD", "USDJPY", "XAUUSD"), main.quoteNames())
    }

    /**
     * Under NAME_ASCENDING "a" sorts before "d", so this test runs before
     * drillDownSearchAndAddToTheList.
     */
    @Test
    fun aLongPressedSlotPicksASymbolAndShowsItsLiveBid() {
        val main = AppTest.login("demo", "demo123").get()
        main.binding.clAddScript2.performLongClick()
        // The request is kept so that its request code can be matched when the result is handed
        // back.
        val request = shadowOf(main).nextStartedActivityForResult.intent
        val pick = Robolectric.buildActivity(AddSymbolActivity::class.java, request).setup().get()
        // Every symbol can be picked, listed or not.
        pick.findViewById<EditText>(R.id.et_symbol_search).setText("usd")
        // In pick mode the search includes the symbols already listed, in the order they appear.
        assertEquals(listOf("EURUSD", "GBPUSD", "USDJPY", "USDCHF", "XAUUSD", "XAGUSD"), pick.names())
        pick.findViewById<EditText>(R.id.et_symbol_search).setText("")
        pick.tap("Forex")
        assertEquals(listOf("EURUSD", "GBPUSD", "USDJPY", "USDCHF"), pick.names())
        pick.tap("GBPUSD")
        assertTrue(pick.isFinishing)
        // Hands the picker's result code back to main, with no data intent.
        shadowOf(main).receiveResult(request, shadowOf(pick).resultCode, null)

        assertEquals("GBPUSD", main.binding.tvScript2Name.text.toString())
        val bid = main.binding.tvScript2Price.text.toString()
        // A bid with five decimals, starting with 1.
        assertTrue(bid.matches(Regex("1\\.\\d{5}")))
        // The wait ends once the feed changes the bid, which shows that the slot follows live
        // prices.
        idleLive(5000) { main.binding.tvScript2Price.text.toString() != bid }
        assertNotEquals(bid, main.binding.tvScript2Price.text.toString())
        main.binding.clAddScript2.performClick()
        // A tap on a filled slot opens the quote sheet for that slot's symbol.
        assertEquals("GBPUSD", (quoteSheet()!!.sheetRow(R.id.tvTitle) as TextView).text.toString())

        // Backing out of the picker leaves the other slot empty.
        main.binding.clAddScript1.performLongClick()
        val request1 = shadowOf(main).nextStartedActivityForResult.intent
        val cancelled = Robolectric.buildActivity(AddSymbolActivity::class.java, request1).setup().get()
        cancelled.onBackPressed()
        shadowOf(main).receiveResult(request1, shadowOf(cancelled).resultCode, null)
        // Back out of the picker leaves the slot's add group showing and its value group gone.
        assertEquals(View.VISIBLE, main.binding.groupAddScript1.visibility)
        assertEquals(View.GONE, main.binding.groupAddScript1Value.visibility)
    }
}
