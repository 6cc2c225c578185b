/*
 * Checks three drawer screens after a demo login under Robolectric: the About texts, the economic
 * calendar's rows, and the news feed screens. StandInServer runs once for the class. The news test
 * points the JVM's plain http proxy at localhost:8780 so feed requests reach StandInServer. It
 * then follows NewsDetailActivity and the WebViewActivity that this screen starts, reading the
 * started intents from the activity's shadow.
 */
package com.lanredor.arktrader.view.info

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.R
import com.lanredor.arktrader.view.NewsDetailActivity
import com.lanredor.arktrader.view.fragment.WebViewActivity
import com.lanredor.arktrader.AppTest.choose
import com.lanredor.arktrader.view.info.Screens.rows
import com.lanredor.arktrader.view.info.Screens.started
import com.lanredor.arktrader.view.info.Screens.tap
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StandInServer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** About (I6), the economic calendar (I5) and the news feeds (I4). */
@RunWith(RobolectricTestRunner::class)
class InfoScreensTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    @Test
    fun aboutShowsNameVersionCompanyAndCopyright() {
        val main = AppTest.login("demo", "demo123").get()
        main.choose("About")
        // Returns null for a view that is not shown, so a hidden field fails the list comparison.
        fun text(id: Int) = main.findViewById<TextView>(id).takeIf { it.isShown }?.text?.toString()
        assertEquals(listOf("ArkTrader", "Version 7.1.2116 (build 2116)", "ArkTrader Demo", "© Lanredor. All rights reserved."),
            listOf(R.id.tv_about_name, R.id.tv_about_version, R.id.tv_about_company, R.id.tv_about_copyright).map(::text))
    }

    @Test
    fun theCalendarListsTheWeeksEventsWithActualFiguresOnceOut() {
        val main = AppTest.login("demo", "demo123").get()
        main.choose("Economic calendar")
        // The calendar loads after the screen opens, so the wait ends once five rows show.
        AppTest.idleFor(5000) { main.rows(R.id.rv_calendar).size == 5 }
        val rows = main.rows(R.id.rv_calendar)
        assertEquals(5, rows.size)
        // The first row, after its date and time, gives the currency, the event and the impact,
        // and already carries an actual figure.
        assertTrue(rows[0], rows[0].contains("  EUR  German Ifo business climate\nMedium impact Actual "))
        // The same yyyy-MM-dd HH:mm form as the first 16 characters of each row, so plain string
        // comparison follows time order.
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(Date())
        // An event of this very minute may or may not have its figure yet.
        rows.filter { it.substring(0, 16) != now }.forEach { assertEquals(it, it.substring(0, 16) < now, !it.contains("Actual -")) }
        // The rows must already be in ascending text order, which the leading date makes time
        // order.
        assertEquals(rows.sorted(), rows)
    }

    @Test
    fun newsRowsOpenTheFeedWhichListsAndOpensItsItems() {
        // The start's setting: plain http to outside hosts goes through the stand-in.
        System.setProperty("http.proxyHost", "localhost"); System.setProperty("http.proxyPort", "8780")
        val main = AppTest.login("demo", "demo123").get()
        main.choose("News")
        // Tapping the feed's name starts NewsDetailActivity, which started then creates and
        // resumes.
        main.tap("FXStreet")
        val news = main.started(NewsDetailActivity::class.java)
        // The feed's three items come through the proxy, and the wait ends once they show.
        AppTest.idleFor(5000) { news.rows(R.id.rv_news).size == 3 }
        assertEquals("FXStreet", news.title)
        assertEquals(listOf("Markets open steady ahead of central bank week", "Gold holds near record highs", "Holiday trading hours posted"),
            news.rows(R.id.rv_news).map { it.substringBefore("\n") })
        // Tapping the second item must start WebViewActivity with that item's link and title as
        // the url and title extras.
        news.tap(news.rows(R.id.rv_news)[1])
        val open = shadowOf(news).nextStartedActivity
        assertEquals(listOf(WebViewActivity::class.java.name, "http://localhost:8780/feeds/news/2", "Gold holds near record highs"),
            listOf(open.component!!.className, open.getStringExtra("url"), open.getStringExtra("title")))

        // A copy of the news intent pointing at a url for which the server has no feed.
        val missing = Intent(news.intent).putExtra("url", "http://localhost:8780/feeds/none.xml")
        Robolectric.buildActivity(NewsDetailActivity::class.java, missing).setup()
        // The 404 must reach the user as a dialog text; told lays out each shown dialog and
        // searches its texts.
        val told = { ShadowDialog.getShownDialogs().any { d -> Screens.texts(d.window!!.decorView).any { it.text.toString() == "HTTP 404" } } }
        AppTest.idleFor(5000, told)
        // idleFor can stop without the condition holding, so the condition is asserted again.
        assertTrue(told())
    }
}
