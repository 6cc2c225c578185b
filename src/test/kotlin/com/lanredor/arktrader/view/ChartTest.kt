package com.lanredor.arktrader.view

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.gson.JsonParser
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.AppTest.choose
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.repository.ChartDataRepository
import com.lanredor.arktrader.view.fragment.ChartViewFragment
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import server.StandInServer
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * C1 chart screen and C2 one-click trading bar; the tests play the chart page's part through the "Android" interface.
 * The live test runs first: a feed flush still pending when a test ends is dropped with the looper, and the feed's
 * client then waits for it in later tests of the class.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class ChartTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    @Before
    fun freshSettings() {
        listOf("CHART_TRADE_SHOW_HIDE", "CHART_ICON_INTRO_SEEN").forEach { ATraderApp.prefs.remove(it) }
        ChartDataRepository.chartSymbolName = ""
    }

    private fun MainActivity.chart(): ChartViewFragment {
        choose("Chart")
        return mChartViewFragment
    }

    private val ChartViewFragment.web: ShadowWebView get() = shadowOf(binding.webViewChart)
    private val ChartViewFragment.page get() = web.getJavascriptInterface("Android") as ChartViewFragment.TradingWebInterface

    /** The page's "now" as it sends it: "dd/MM/yyyy HH:mm" at the user's GMT offset (3 for demo). */
    private fun pageDate(ms: Long = System.currentTimeMillis() + 60_000) =
        SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("GMT+3") }.format(Date(ms))

    /**
     * Waits for the app to call the page's function; returns its argument. Only a live wait moves the clock, so that
     * the feed's flushes (and their ticks to the page) run.
     */
    private fun ChartViewFragment.awaitCall(function: String, live: Boolean = false): String {
        var url = ""
        (if (live) ::idleLive else AppTest::idleFor)(8000) { web.lastLoadedUrl.orEmpty().also { url = it }.startsWith("javascript:$function(") }
        assertTrue("no $function in $url", url.startsWith("javascript:$function("))
        return url.removePrefix("javascript:$function('").removeSuffix("')")
    }

    private fun ChartViewFragment.opened(): ChartViewFragment = apply {
        web.webViewClient.onPageFinished(binding.webViewChart, web.lastLoadedUrl)
        AppTest.idleFor(100)
    }

    @Test
    fun t1_chartLoadsThePageAndPostsCandlesAndLiveTicks() {
        val main = AppTest.login("demo", "demo123").get()
        val chart = main.chart()
        assertEquals("http://localhost:8780/pages/chart", chart.web.lastLoadedUrl)
        val init = chart.opened().awaitCall("InitParams").split("','")
        assertEquals("EURUSD", init[0])
        assertTrue(init[1], init[1].startsWith("{\"symbols\":[{\"symbol\":\"EURUSD\",\"pipLocation\":\"5\"}"))
        assertEquals(listOf("light", "3.0", "3", "ArkTrader Demo##1001"), init.drop(2))

        // The page asks for 20 one-hour candles before the next minute: whole hours, oldest first, each in its own range.
        chart.page.onChartDragged("5", "EURUSD", pageDate(), 20)
        val candles = JsonParser.parseString(chart.awaitCall("postChartData")).asJsonArray.map { it.asJsonObject }
        assertEquals(20, candles.size)
        val times = candles.map { it["date_time"].asLong }
        assertEquals(times.sorted(), times)
        assertTrue(times.all { it % 3_600_000 == 0L } && times.last() > System.currentTimeMillis() - 3_600_000)
        candles.forEach { c -> listOf("open", "close").forEach { assertTrue(c[it].asDouble in c["low"].asDouble..c["high"].asDouble) } }
        assertEquals(10, ChartDataRepository.chartSymbolId.toInt())

        // A live tick reaches the page, which then asks for the latest candles.
        val bid = chart.awaitCall("updateLiveTickData", live = true).toDouble()
        assertTrue(bid > 0)
        chart.page.getLiveData("5", "EURUSD", pageDate(), 2)
        assertEquals(2, JsonParser.parseString(chart.awaitCall("postLiveChartData")).asJsonArray.size())

        // Another symbol from the quote sheet resets the chart: it waits for the page's first request.
        main.mChartViewFragment.resetChart()
        assertTrue(!chart.isPostedChart)
    }

    @Test
    fun t2_oneClickBarStepsTheAmountAndTradesAtTheLivePrice() {
        val main = AppTest.login("demo", "demo123").get()
        val chart = main.chart().opened()
        val b = chart.binding
        assertEquals("0.01", b.etAmount.text.toString())
        fun hold(v: View, ms: Long) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        }
        hold(b.bAmountAdd, 200)
        assertEquals("0.03", b.etAmount.text.toString())
        hold(b.bAmountMinus, 500)
        assertEquals("0.01", b.etAmount.text.toString())
        // Held, the amount stops at the policy's maximum.
        b.etAmount.setText("49.98")
        hold(b.bAmountAdd, 400)
        assertEquals(50.0, b.etAmount.text.toString().toDouble(), 1e-9)
        b.etAmount.setText(".")
        hold(b.bAmountAdd, 50)
        assertEquals("0.01", b.etAmount.text.toString())
        // An empty amount disables buy and sell on a price tap; a valid amount enables them again.
        b.etAmount.setText("")
        b.tvBidVal.performClick()
        assertFalse(b.buyBtn.isEnabled)
        b.etAmount.setText("0.01")
        assertTrue(b.buyBtn.isEnabled && b.sellBtn.isEnabled)

        val account = Trading.account("1001")
        val before = account.positions.size
        b.buyBtn.performClick()
        AppTest.idleFor(5000) { account.positions.size > before && Trading.dialog() == null }
        val p = account.positions.last()
        assertEquals(listOf(10, 1), listOf(p.symbolId, p.posType))
        assertNull(Trading.dialog())

        // The server's refusal is shown.
        b.etAmount.setText("99")
        b.sellBtn.performClick()
        AppTest.idleFor(5000) { Trading.dialogText().contains("The amount must be") }
        assertTrue(Trading.dialogText(), Trading.dialogText().contains("The amount must be from 0.01 to 50.0"))
    }

    @Test
    fun t3_toolbarToggleHidesTheBarAndIsRemembered() {
        val main = AppTest.login("demo", "demo123").get()
        val chart = main.chart()
        assertEquals(View.VISIBLE, chart.binding.oneClickTradingLayout.visibility)
        shadowOf(main).clickMenuItem(R.id.oneClickTrading_clicked)
        assertEquals(View.GONE, chart.binding.oneClickTradingLayout.visibility)
        assertTrue(main.binding.toolbar.menu.findItem(R.id.oneClickTrading).isVisible)

        val again = AppTest.login("demo", "demo123").get()
        val chart2 = again.chart()
        assertEquals(View.GONE, chart2.binding.oneClickTradingLayout.visibility)
        shadowOf(again).clickMenuItem(R.id.oneClickTrading)
        assertEquals(View.VISIBLE, chart2.binding.oneClickTradingLayout.visibility)
        assertTrue(ATraderApp.prefs.pull("CHART_TRADE_SHOW_HIDE", false))
    }

    @Test
    fun t4_introHintShowsOnceOnTheToolbarToggle() {
        fun intro(main: MainActivity) = viewsOf(main.window.decorView).filterIsInstance<TapTargetView>()
            .map { TapTargetView::class.java.getDeclaredField("title").apply { isAccessible = true }.get(it) }
        val main = AppTest.login("demo", "demo123").get()
        main.chart()
        assertTrue(intro(main).contains("One-click trading"))
        // Left alone, it counts as seen after five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(ATraderApp.prefs.pull("CHART_ICON_INTRO_SEEN", false))
        assertFalse(intro(AppTest.login("demo", "demo123").get().apply { chart() }).contains("One-click trading"))
    }
}
