package com.lanredor.arktrader.view

import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.AppTest.entries
import com.lanredor.arktrader.AppTest.highlighted
import com.lanredor.arktrader.view.fragment.AboutFragment
import com.lanredor.arktrader.view.fragment.AccountFragment
import com.lanredor.arktrader.view.fragment.AlertFragment
import com.lanredor.arktrader.view.fragment.CalculateMarginFragment
import com.lanredor.arktrader.view.fragment.CalculateProfitFragment
import com.lanredor.arktrader.view.fragment.CashRequestFragment
import com.lanredor.arktrader.view.fragment.ChartViewFragment
import com.lanredor.arktrader.view.fragment.CreditLoanFragment
import com.lanredor.arktrader.view.fragment.DealsFragment
import com.lanredor.arktrader.view.fragment.DepositFragment
import com.lanredor.arktrader.view.fragment.DepositRequestFragment
import com.lanredor.arktrader.view.fragment.ESoukFragment
import com.lanredor.arktrader.view.fragment.EconomicCalFragment
import com.lanredor.arktrader.view.fragment.HistoryFragment
import com.lanredor.arktrader.view.fragment.InAppWebviewFragment
import com.lanredor.arktrader.view.fragment.MailsFragment
import com.lanredor.arktrader.view.fragment.NetDealsFragment
import com.lanredor.arktrader.view.fragment.NewsFragment
import com.lanredor.arktrader.view.fragment.QuotesFragment
import com.lanredor.arktrader.view.fragment.SettingsFragment
import com.lanredor.arktrader.view.fragment.TransferMoneyFragment
import com.lanredor.arktrader.view.fragment.WithdrawFragment
import com.mikepenz.materialdrawer.model.interfaces.Nameable
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer

/** M1: the side drawer's entries as DrawerManager builds them, each opening its screen. */
@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }


    /** Taps an entry in the drawer's list. */
    private fun MainActivity.choose(name: String) {
        // Matches by displayed name, resolving the text with the activity as context; first throws
        // when no entry has that name.
        val item = binding.slider.itemAdapter.adapterItems.first { (it as Nameable).name?.getText(this) == name }
        val list = binding.slider.recyclerView
        // The RecyclerView binds no view holders until it is measured and laid out; the 5000 px
        // height lets every entry of the long menu be bound at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 5000)
        // Maps the entry's identifier to its adapter position and clicks the bound view, so the
        // drawer's own click handling runs.
        list.findViewHolderForAdapterPosition(binding.slider.adapter.getPosition(item.identifier))!!.itemView.performClick()
        AppTest.idleFor(300)
    }

    private fun MainActivity.screen() = supportFragmentManager.fragments.single { it.isVisible }

    /**
     * generateSequence stops at the first null, so this empties the queue; calling it before an
     * action drops older intents so single sees only the new one.
     */
    private fun MainActivity.startedActivities() = generateSequence { shadowOf(this).nextStartedActivity }.toList()

    @Test
    fun everyEntryOfTheFullMenuOpensItsScreen() {
        val main = AppTest.login("full", "full123").get()
        // Waits for "eSouk", which joins the menu after the other entries.
        AppTest.idleFor(3000) { "eSouk" in main.entries() }
        val screens = linkedMapOf(
            "Quotes" to QuotesFragment::class, "Chart" to ChartViewFragment::class, "Deals" to DealsFragment::class,
            "Net deals" to NetDealsFragment::class, "History" to HistoryFragment::class, "eSouk" to ESoukFragment::class,
            "Alerts" to AlertFragment::class, "Accounts" to AccountFragment::class, "Economic calendar" to EconomicCalFragment::class,
            "News" to NewsFragment::class, "Mails" to MailsFragment::class, "Transfer" to TransferMoneyFragment::class,
            "Cash request" to CashRequestFragment::class, "Credit loan" to CreditLoanFragment::class,
            "Deposit request" to DepositRequestFragment::class, "Profit calculator" to CalculateProfitFragment::class,
            "Margin calculator" to CalculateMarginFragment::class, "Settings" to SettingsFragment::class,
            "About" to AboutFragment::class, "Support" to InAppWebviewFragment::class,
        )
        // linkedMapOf keeps insertion order, so this checks the drawer's exact order, with Share
        // and Log out after the screens.
        assertEquals(screens.keys.toList() + listOf("Share", "Log out"), main.entries())
        for ((name, screen) in screens) {
            main.choose(name)
            // The entry name is the failure message, so a mismatch says which entry failed.
            assertEquals(name, screen, main.screen()::class)
            assertEquals(listOf(name), main.highlighted())
        }
    }

    @Test
    fun onlineDepositAndWithdrawTakeTheRequestsPlaceOnAServerWithTheirPages() {
        val main = AppTest.login("full", "full123", "ArkTrader Live").get()
        val entries = main.entries()
        assertTrue(entries.containsAll(listOf("Deposit", "Withdraw", "Transfer", "Credit loan", "Support")))
        // On this server the request screens are not offered at all.
        assertTrue(entries.none { it == "Deposit request" || it == "Cash request" })
        // Deposit must come before Withdraw in the list.
        assertTrue(entries.indexOf("Deposit") < entries.indexOf("Withdraw"))

        main.choose("Deposit")
        assertEquals(DepositFragment::class, main.screen()::class)
        assertEquals(listOf("Deposit"), main.highlighted())
        main.choose("Withdraw")
        assertEquals(WithdrawFragment::class, main.screen()::class)
        assertEquals(listOf("Withdraw"), main.highlighted())

        // This server sends support to the browser, with the user and account.
        main.startedActivities()
        main.choose("Support")
        val browser = main.startedActivities().single()
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("http://localhost:8780/pages/support?username=full&id=5001", browser.dataString)
        // Sending Support to the browser leaves the previous screen showing.
        assertEquals(WithdrawFragment::class, main.screen()::class)
    }

    @Test
    fun optionalItemsFollowTheUserAndServerFlags() {
        // demo: transfer and loan from the login answer, deposit requests from its main account; no
        // cash delivery on that account, no eSouq in its policy, no deposit or withdraw pages.
        val main = AppTest.login("demo", "demo123").get()
        assertEquals(
            listOf(
                "Quotes", "Chart", "Deals", "Net deals", "History", "Alerts", "Accounts", "Economic calendar", "News",
                "Mails", "Transfer", "Credit loan", "Deposit request", "Profit calculator", "Margin calculator",
                "Settings", "About", "Support", "Share", "Log out",
            ),
            main.entries(),
        )
    }

    @Test
    fun quotesOnlyUserGetsTheShortMenu() {
        val main = AppTest.login("quotes", "quotes123").get()
        assertEquals(listOf("Quotes", "Chart", "Economic calendar", "Share", "Log out"), main.entries())
        main.choose("Chart")
        assertEquals(ChartViewFragment::class, main.screen()::class)
        main.choose("Economic calendar")
        assertEquals(EconomicCalFragment::class, main.screen()::class)
        main.choose("Quotes")
        assertEquals(QuotesFragment::class, main.screen()::class)
    }

    @Test
    fun shareSendsTheAppLinkAndSupportOpensItsPage() {
        val main = AppTest.login("demo", "demo123").get()
        main.startedActivities()
        main.choose("Share")
        val chooser = main.startedActivities().single()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The share intent sits inside the chooser as its EXTRA_INTENT.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("ArkTrader Demo", send.getStringExtra(Intent.EXTRA_SUBJECT))
        // The shared text links to the store page of the app's own package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://play.google.com/store/apps/details?id=${main.packageName}"))
        // Share opens no screen, so Quotes stays visible.
        assertEquals(QuotesFragment::class, main.screen()::class)

        main.choose("Support")
        // On demo's server Support opens in an in-app web view instead of the browser.
        val support = main.screen() as InAppWebviewFragment
        val page = "http://localhost:8780/pages/support?username=demo&id=1001"
        assertEquals(page, support.url)
        assertEquals(page, shadowOf(support.view as WebView).lastLoadedUrl)
        // The toolbar title follows the entry's name.
        assertEquals("Support", main.toolBarText?.text.toString())
        // No outside activity is started for Support on this server.
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
