/*
 * Tests "open on last screen": the app should reopen on the bottom-navigation screen last shown,
 * or on Quotes when the setting is off. Each test logs in, moves to a screen, then startAgain
 * destroys the activity, resets the app-wide state with newProcess and builds a new MainActivity,
 * which must log in again with the saved account. freshSettings removes the two preference keys
 * before each test, so the setting starts at its default.
 */
package com.lanredor.arktrader.view

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.AppTest.choose
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.repository.SymbolsRepository
import com.lanredor.arktrader.data.repository.UnPwRepository
import com.lanredor.arktrader.view.fragment.DealsFragment
import com.lanredor.arktrader.view.fragment.HistoryFragment
import com.lanredor.arktrader.view.fragment.MailsFragment
import com.lanredor.arktrader.view.fragment.QuotesFragment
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
import org.robolectric.android.controller.ActivityController
import server.StandInServer

/** M5: with "open on last screen" set, the app starts on the screen the user was on last. */
@RunWith(RobolectricTestRunner::class)
class LastScreenTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    /** The app's preferences outlive a test here: each test starts from a fresh install's. */
    @Before
    fun freshSettings() {
        ATraderApp.prefs.remove("isOpenFromLeft")
        ATraderApp.prefs.remove("LAST_SCREEN")
    }

    /** Turns "open on last screen" off in Settings. */
    private fun MainActivity.openOnLastScreenOff() {
        choose("Settings", 500)
        val setting = findViewById<CheckBox>(R.id.chbOpenFromLeft)
        // After freshSettings the setting is at its default, which must be checked, so the click
        // below turns it off rather than on.
        assertEquals(true, setting.isChecked)
        setting.performClick()
    }

    private fun MainActivity.tap(item: Int) {
        binding.bottomNav.findViewById<View>(item).performClick()
        AppTest.idleFor(500)
    }


    /**
     * Returns the class of the single visible fragment; single throws if none or several are
     * visible.
     */
    private fun MainActivity.screen() = supportFragmentManager.fragments.single { it.isVisible }::class

    /** The app's state in a new process: no session, no symbols and no first screen launched yet. */
    private fun newProcess() {
        // A new AppManager supplies default values, which are copied onto the shared instance
        // instead of replacing it; only the token and the two background flags are reset.
        val fresh = AppManager()
        AppManager.getInstance().token = fresh.token
        AppManager.getInstance().goToBackground = fresh.goToBackground
        AppManager.getInstance().comeFromBackground = fresh.comeFromBackground
        SymbolsRepository.symbolsList = ArrayList()
        // Cleared so startAgain can wait for the new activity to set it.
        ATraderApp.firstScreenLaunched = false
    }

    /** Closes the app and starts it again with the saved login, as from the launcher. */
    private fun startAgain(running: ActivityController<MainActivity>): MainActivity {
        // The full lifecycle is run down before the state is reset, so the old activity cannot
        // touch the fresh state.
        running.pause().stop().destroy()
        newProcess()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for the first screen to launch, then gives it a further 1000 ms to settle.
        AppTest.idleFor(8000) { ATraderApp.firstScreenLaunched }
        AppTest.idleFor(1000)
        return main
    }

    @Test
    fun startWithTheSavedLoginLogsInAgainOnTheLastScreen() {
        newProcess()
        val running = AppTest.login("demo", "demo123")
        running.get().tap(R.id.item_deals)
        val main = startAgain(running)
        assertEquals(DealsFragment::class, main.screen())
        assertEquals(R.id.item_deals, main.binding.bottomNav.selectedItemId)
        // The restored token must be a live session on StandInServer, which shows the new start
        // logged in again rather than reusing a stale session.
        assertTrue(AppManager.getInstance().token in StandInServer.state.sessions.keys)
        assertEquals(null, AppTest.dialog("Session expired"))
        assertEquals("10,000.00", main.findViewById<TextView>(R.id.tvBalance).text.toString())
        assertTrue(SymbolsRepository.symbolsList.isNotEmpty())
        val news = StandInServer.state.publicNews.joinToString("     ")
        // The ticker text is "News:   " followed by the server's public news items joined by five
        // spaces.
        assertEquals("News:   $news", main.findViewById<TextView>(R.id.tv_pubNews).text.toString())
    }

    /** The trade screen saves its amount type into the account's row without losing the last screen, and back. */
    @Test
    fun theTradesAmountTypeAndTheLastScreenAreBothKept() {
        newProcess()
        val running = AppTest.login("demo", "demo123")
        running.get().tap(R.id.item_deals)
        // Clicking the rAtQuanity option on the new trade screen is what must be stored as
        // amountType 2 below.
        Trading.newTrade(10, "EURUSD").findViewById<View>(R.id.rAtQuanity).performClick()
        AppTest.idleFor(500)
        val main = startAgain(running)
        assertEquals(DealsFragment::class, main.screen())
        // The account row must keep the amount type after the restart, while the last screen is
        // kept as well.
        assertEquals(2, UnPwRepository.getAccountDetails("demo")!!.amountType)
    }

    @Test
    fun withTheSettingOffTheStartShowsQuotes() {
        val running = AppTest.login("demo", "demo123")
        running.get().openOnLastScreenOff()
        running.get().tap(R.id.item_history)
        assertEquals(HistoryFragment::class, running.get().screen())
        val main = startAgain(running)
        // With the setting off, the start shows Quotes even though History was the last screen.
        assertEquals(QuotesFragment::class, main.screen())
    }

    @Test
    fun withTheSettingOffComingBackKeepsTheScreen() {
        val running = AppTest.login("demo", "demo123")
        val main = running.get()
        main.openOnLastScreenOff()
        main.choose("Mails", 500)
        // Write mail opens the composer over the main screen; back closes it again.
        main.onOptionsItemSelected(main.binding.toolbar.menu.findItem(R.id.write_mail))
        val write = shadowOf(main).nextStartedActivity
        // Reproduces the lifecycle order of opening an activity on top and coming back: main
        // paused, composer set up, main stopped, then composer paused, main restarted and resumed,
        // composer stopped and destroyed.
        running.pause()
        val composer = Robolectric.buildActivity(MailComposerActivity::class.java, write).setup()
        running.stop()
        AppTest.idleFor(300)
        composer.pause()
        running.restart().resume()
        composer.stop().destroy()
        AppTest.idleFor(1000)
        // Coming back from the composer must leave Mails showing even with the setting off.
        assertEquals(MailsFragment::class, main.screen())
    }
}
