/*
 * Checks the news banner at the top of the main screen: the public and private news lines, their
 * container and the divider between them. The expected text is built from StandInServer's state,
 * so these tests follow whatever the server's seed holds. A user without private news sees only
 * the public line, with the divider hidden.
 */
package com.lanredor.arktrader.view

import android.view.View
import android.widget.TextView
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
class NewsBannerTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    /**
     * Plain View lookups, so visibility can be read for both the container and the text views.
     */
    private fun MainActivity.view(id: Int) = findViewById<View>(id)
    private fun MainActivity.shown(id: Int) = view(id).visibility == View.VISIBLE

    @Test
    fun publicAndPrivateNewsScrollAtTheTop() {
        val main = AppTest.login("demo", "demo123").get()
        // Both lines become visible only once the news has arrived, so the wait checks both.
        AppTest.idleFor(5000) { main.shown(R.id.tv_pubNews) && main.shown(R.id.tv_privateNews) }
        // The server's items are joined by '#', which the banner shows as a wide gap.
        val public = StandInServer.state.publicNews.joinToString("     ")
        val private = StandInServer.state.user("demo")!!.notices.joinToString("     ")
        val pub = main.view(R.id.tv_pubNews) as TextView
        assertEquals("News:   $public", pub.text.toString())
        assertEquals("Your news:   $private", (main.view(R.id.tv_privateNews) as TextView).text.toString())
        assertTrue(pub.isSelected) // the marquee scrolls
        assertTrue(main.shown(R.id.ll_news))
        assertTrue(main.shown(R.id.news_divider))
    }

    @Test
    fun withoutPrivateNewsOnlyThePublicBannerShows() {
        val main = AppTest.login("quotes", "quotes123").get()
        AppTest.idleFor(5000) { main.shown(R.id.tv_pubNews) }
        // The quotes user has no notices, so the container and the public line show while the
        // private line and the divider stay hidden.
        assertEquals(listOf(true, true, false, false),
            listOf(R.id.ll_news, R.id.tv_pubNews, R.id.tv_privateNews, R.id.news_divider).map { main.shown(it) })
    }
}
