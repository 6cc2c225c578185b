package com.lanredor.arktrader.view

import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.AppTest.choose
import com.lanredor.arktrader.AppTest.highlighted
import com.lanredor.arktrader.R
import com.lanredor.arktrader.view.fragment.ChartViewFragment
import com.lanredor.arktrader.view.fragment.DealsFragment
import com.lanredor.arktrader.view.fragment.EconomicCalFragment
import com.lanredor.arktrader.view.fragment.HistoryFragment
import com.lanredor.arktrader.view.fragment.NetDealsFragment
import com.lanredor.arktrader.view.fragment.NewsFragment
import com.lanredor.arktrader.view.fragment.QuotesFragment
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StandInServer

/** M2: the main bottom bar and the quotes-only bar switch the main screen's content. */
@RunWith(RobolectricTestRunner::class)
class BottomBarTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    /**
     * Clicks the item's view instead of setting selectedItemId, so the bar's own selection
     * listener runs; the 300 ms idle lets the fragment switch finish before the checks.
     */
    private fun MainActivity.tap(bar: BottomNavigationView, item: Int) {
        bar.findViewById<View>(item).performClick()
        AppTest.idleFor(300)
    }

    /**
     * single throws when no fragment or more than one fragment is visible, so a switch that leaves
     * the old screen showing also fails here.
     */
    private fun MainActivity.screen() = supportFragmentManager.fragments.single { it.isVisible }::class

    @Test
    fun mainBarSwitchesScreens() {
        val main = AppTest.login("demo", "demo123").get()
        val bar = main.binding.bottomNav
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(View.GONE, main.binding.bottomNavQuotes.visibility)
        // Each triple pairs a bar item with the fragment it must show and the drawer entry that
        // must then be the only highlighted one.
        for ((item, screen, entry) in listOf(
            Triple(R.id.item_deals, DealsFragment::class, "Deals"), Triple(R.id.item_net_deals, NetDealsFragment::class, "Net deals"),
            Triple(R.id.item_history, HistoryFragment::class, "History"), Triple(R.id.item_quotes, QuotesFragment::class, "Quotes"),
        )) {
            main.tap(bar, item)
            assertEquals(screen, main.screen())
            assertEquals(item, bar.selectedItemId)
            assertEquals(listOf(entry), main.highlighted())
        }
        // The summary item under the summary icon changes no screen.
        main.tap(bar, R.id.item_history)
        // History was shown just before, so still seeing History after the summary tap proves the
        // tap switched nothing.
        main.tap(bar, R.id.item_summary)
        assertEquals(HistoryFragment::class, main.screen())
    }

    @Test
    fun drawerKeepsTheMainBarInStep() {
        val main = AppTest.login("demo", "demo123").get()
        // This choose is AppTest's drawer helper, so the bar's selection has to follow the drawer.
        main.choose("Deals")
        assertEquals(DealsFragment::class, main.screen())
        assertEquals(R.id.item_deals, main.binding.bottomNav.selectedItemId)
        // A screen that has no place on the bar parks it on the summary item.
        main.choose("News")
        assertEquals(NewsFragment::class, main.screen())
        assertEquals(R.id.item_summary, main.binding.bottomNav.selectedItemId)
    }

    @Test
    fun quotesOnlyBarSwitchesScreens() {
        val main = AppTest.login("quotes", "quotes123").get()
        // For the quotes user only this second bar is visible.
        val bar = main.binding.bottomNavQuotes
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(View.GONE, main.binding.bottomNav.visibility)
        assertEquals(View.GONE, main.binding.ivSummaryIcon.visibility)
        for ((item, screen, entry) in listOf(
            Triple(R.id.item_chart, ChartViewFragment::class, "Chart"),
            Triple(R.id.item_eco_calender, EconomicCalFragment::class, "Economic calendar"),
            Triple(R.id.item_quotes_new, QuotesFragment::class, "Quotes"),
        )) {
            main.tap(bar, item)
            assertEquals(screen, main.screen())
            assertEquals(item, bar.selectedItemId)
            assertEquals(listOf(entry), main.highlighted())
        }
    }
}
