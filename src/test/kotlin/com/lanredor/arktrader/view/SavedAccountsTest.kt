/*
 * Checks the saved accounts listed in the drawer header. twoSavedAccounts logs quotes in and out
 * on the default server and then logs demo in on "ArkTrader Live", so two accounts are saved.
 * accountRows opens the drawer, shows the header's selection list and lays out its RecyclerView.
 * This makes the rows exist under Robolectric, and the header row is filtered out. switchTo taps a
 * row, follows the intent that reopens MainActivity and destroys the old screen. Redis pub/sub
 * channels show which account's feed is subscribed after each switch.
 */
package com.lanredor.arktrader.view

import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.repository.UnPwRepository
import com.lanredor.arktrader.view.fragment.DealsFragment
import com.mikepenz.materialdrawer.widget.AccountHeaderView
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import redis.clients.jedis.Jedis
import server.StandInServer

/** L4: the saved accounts in the drawer header: switching to one, deleting one. */
@RunWith(RobolectricTestRunner::class)
class SavedAccountsTest {
    companion object {
        /**
         * StandInServer runs once for the whole class, so the accounts saved in one test's server
         * state persist into the next test.
         */
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    /**
     * Texts of the TextViews that viewsOf finds under the view, kept in that order, so an index
     * picks a fixed line of a row.
     */
    private fun texts(v: View) = viewsOf(v).filterIsInstance<TextView>().map { it.text.toString() }

    /** Drops the screens that earlier steps asked for (permission requests, login), as Android shows them. */
    private fun MainActivity.drainStarted() { while (shadowOf(this).nextStartedActivity != null) Unit }

    /** quotes on "ArkTrader Demo" logged in and out, then demo on "ArkTrader Live": two saved accounts. */
    private fun twoSavedAccounts(): ActivityController<MainActivity> {
        // The quotes account logs out through the drawer's logout item. The wait ends once the
        // screen finishes, and only then is it destroyed, leaving quotes saved but not logged in.
        val first = AppTest.login("quotes", "quotes123")
        first.get().binding.slider.setSelection(Constants.NAV_ID_LOGOUT, true)
        AppTest.idleFor(5000) { first.get().isFinishing }
        first.get().drainStarted()
        first.pause().stop().destroy()
        return AppTest.login("demo", "demo123", "ArkTrader Live")
    }

    /** Opens the drawer and, unless they show, taps its header: the saved accounts' rows in the drawer. */
    private fun MainActivity.accountRows(): List<View> {
        binding.root.openDrawer(GravityCompat.START)
        AppTest.idleFor(300)
        // The header click toggles the selection list, so it is clicked only when the list is
        // hidden; a second click would hide the accounts.
        if (!drawerManager.headerView.selectionListShown) drawerManager.headerView.performClick()
        AppTest.idleFor(300)
        val list = binding.slider.recyclerView
        // A RecyclerView only creates child rows during layout, so a fixed 800 by 1800 pass is run
        // to make the rows countable.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 1800)
        // Rows that contain an AccountHeaderView belong to the header itself and are not saved
        // accounts.
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { row -> viewsOf(row).none { it is AccountHeaderView } }
    }

    private fun MainActivity.accountRow(description: String) = accountRows().first { description in texts(it) }

    /**
     * Pairs the current profile's name and email lines, for example "DEMO-1001" to "demo -
     * ArkTrader Live".
     */
    private fun MainActivity.header() = drawerManager.headerView.let { it.currentProfileName.text.toString() to it.currentProfileEmail.text.toString() }

    /** Taps a saved account and follows the screen that the switch reopens; the old one closes. */
    private fun ActivityController<MainActivity>.switchTo(description: String): ActivityController<MainActivity> {
        val main = get()
        main.drainStarted()
        main.accountRow(description).performClick()
        // Choosing an account finishes this screen and starts a new MainActivity, whose intent is
        // consumed on the next line.
        AppTest.idleFor(8000) { main.isFinishing }
        val next = Robolectric.buildActivity(MainActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        pause().stop().destroy()
        // The wait ends when the new header's second line shows the chosen description, which is
        // how the switch is known to be complete.
        AppTest.idleFor(3000) { next.get().header().second == description }
        return next
    }

    /**
     * PUBSUB CHANNELS lists the channels with at least one subscriber, so this set names the
     * account feeds that are live on the local Redis.
     */
    private fun redisAccountChannels() = Jedis("localhost", 6379).use { it.pubsubChannels("account.*").toSet() }

    @Test
    fun choosingASavedAccountSwitchesToItAndRestoresItsScreen() {
        var main = twoSavedAccounts()
        assertEquals(listOf("quotes - ArkTrader Demo", "demo - ArkTrader Live"),
            main.get().accountRows().map { texts(it)[1] })
        assertEquals("DEMO-1001" to "demo - ArkTrader Live", main.get().header())
        main.get().binding.root.closeDrawers()
        // Deals is selected before switching away, so the later switch back can show that demo's
        // screen was restored.
        main.get().binding.bottomNav.selectedItemId = R.id.item_deals
        AppTest.idleFor(1000)

        main = main.switchTo("quotes - ArkTrader Demo")
        assertEquals("4001", AppManager.getInstance().loggedInUserId)
        assertEquals("DEMO-4001" to "quotes - ArkTrader Demo", main.get().header())
        // Only the new account's channel remains subscribed; the previous account's channel has
        // been dropped.
        AppTest.idleFor(3000) { redisAccountChannels() == setOf("account.4001") }
        assertEquals(setOf("account.4001"), redisAccountChannels())
        // quotes reopens on Quotes while demo, below, returns to the Deals screen chosen before
        // the first switch.
        assertEquals(Constants.NAV_ID_QUOTES, main.get().selectedPosition)

        main = main.switchTo("demo - ArkTrader Live")
        assertEquals("1001", AppManager.getInstance().loggedInUserId)
        AppTest.idleFor(3000) { redisAccountChannels() == setOf("account.1001") }
        assertEquals(setOf("account.1001"), redisAccountChannels())
        assertEquals(Constants.NAV_ID_DEALS, main.get().selectedPosition)
        assertTrue(main.get().currentFragment is DealsFragment)
    }

    @Test
    fun longPressDeletesASavedAccountAndTheAppStartsAgainWithoutIt() {
        val main = twoSavedAccounts()
        main.get().drainStarted()
        main.get().accountRow("quotes - ArkTrader Demo").performLongClick()
        // The long press deletes the account and restarts the app; both the finishing screen and
        // the shortened list are needed before the checks.
        AppTest.idleFor(3000) { main.get().isFinishing && UnPwRepository.accountDetailsList.size == 1 }
        assertEquals(listOf("demo"), UnPwRepository.accountDetailsList.map { it.name })
        val next = Robolectric.buildActivity(MainActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup()
        main.pause().stop().destroy()
        // Empty texts are removed, leaving one row with demo's name and description, because the
        // deleted account is gone after the restart.
        assertEquals(listOf(listOf("DEMO-1001", "demo - ArkTrader Live")),
            next.get().accountRows().map { texts(it).filter(String::isNotEmpty) })
    }
}
