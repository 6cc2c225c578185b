/*
 * Drives the settings screen under Robolectric against StandInServer, which the companion starts
 * once for the class and stops after it. Each test logs in and opens Settings through
 * openSettings, then finds controls only inside the visible SettingsFragment through the settings
 * and view extensions. After acting on a control, a test checks the saved value in
 * ATraderApp.prefs, its effect elsewhere in the app (AppManager, window flags, main-screen slots,
 * the trade screen, web pages) and the control's state after leaving and reopening Settings.
 * freshSettings must run before each test because saved preferences and AppCompat's night mode
 * outlive a test.
 */
package com.lanredor.arktrader.view

import android.content.res.Configuration
import android.os.Looper
import android.os.Message
import android.os.MessageQueue
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AppCompatDelegate
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.AppTest.choose
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.global.ActionType
import com.lanredor.arktrader.view.fragment.SettingsFragment
import com.lanredor.arktrader.view.fragment.WebViewActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.time.Duration

/** P1, P3, P4, P6, P11, P13, P14, P15: the settings screen's choices, each kept and used (P5: LastScreenTest). */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * start and stop are JvmStatic because JUnit's class-level hooks must be static methods; the
     * helpers live here so other test classes can open Settings the same way.
     */
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()

        /** Logs in and opens Settings from the drawer. */
        fun openSettings(user: String = "demo", password: String = "demo123"): ActivityController<MainActivity> =
            AppTest.login(user, password).also { it.get().choose("Settings") }


        /**
         * Takes the last visible SettingsFragment, so after leaving and reopening Settings the
         * lookups reach the shown instance even if the fragment manager holds more than one; it
         * throws NoSuchElementException when none is visible.
         */
        fun MainActivity.settings() = supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().last { it.isVisible }
        /**
         * Looks ids up only in the settings fragment's view, so an id that also exists elsewhere
         * in the activity is not matched.
         */
        fun <T : View> MainActivity.view(id: Int): T = settings().requireView().findViewById(id)
    }

    /** The app's preferences outlive a test here: each test starts from a fresh install's. */
    @Before
    fun freshSettings() {
        // Removing the keys makes each later pull return the default passed to it, which is the
        // state a fresh install reads.
        listOf("is_night_mode", "isMuteSounds", "isAlwaysOn", "isQuoteGrouping", "isStickyScript", "oneClickDefaultAmount",
            "updateFrequencyId", "LAST_SCREEN").forEach { ATraderApp.prefs.remove(it) }
        // The default night mode is process-wide in AppCompat, so without this reset a test that
        // turned night mode on would leave later activities created in night mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    @Test
    fun updateFrequencyIsKeptAndUsed() {
        val main = openSettings().get()
        // The idle lets posted work, including the spinner's selection callback, run before
        // AppManager and the prefs are read.
        main.view<Spinner>(R.id.spUpdateFrequency).setSelection(3)
        AppTest.idleFor(300)
        // The quote feed's flush interval is taken from this index.
        assertEquals(3, AppManager.getInstance().updateFrequencyId)
        // Both the in-memory value and the saved one must be 3; 0 is only the default the pull
        // falls back to when nothing was saved.
        assertEquals(3, ATraderApp.prefs.pull<Int>("updateFrequencyId", 0))
        // Leaving for Quotes and coming back shows Settings again, so the spinner position checked
        // next must come from the kept value.
        main.choose("Quotes")
        main.choose("Settings")
        assertEquals(3, main.view<Spinner>(R.id.spUpdateFrequency).selectedItemPosition)
    }

    @Test
    fun nightModeBringsTheScreenBackInIt() {
        val controller = openSettings()
        controller.get().view<CheckBox>(R.id.chbTheme).performClick()
        assertTrue(ATraderApp.prefs.pull("is_night_mode", false))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // AppCompat and the setting each post a recreate, which the host cannot nest: the queued
        // recreates are taken off the queue and the screen is recreated once.
        val next = Message::class.java.getDeclaredField("next").apply { isAccessible = true }
        // MessageQueue exposes no list of its messages, so the head is read through the private
        // mMessages field and the walk follows each message's private next link.
        var m = MessageQueue::class.java.getDeclaredField("mMessages").apply { isAccessible = true }.get(Looper.getMainLooper().queue) as Message?
        while (m != null) {
            // The following message is read before any removal, so the walk can go on after this
            // message's handler has dropped its queue.
            val following = next.get(m) as Message?
            if (m.callback?.javaClass?.name.orEmpty().contains("ShadowActivity")) m.target.removeCallbacksAndMessages(null)
            m = following
        }
        // One explicit recreate stands in for the removed ones, and controller.get() then returns
        // the new activity, so the old reference must not be used after this.
        controller.recreate()
        val after = controller.get()
        // The idle gives the new activity up to a second of looper time for its start-up work
        // before the drawer is used.
        AppTest.idleFor(1000)
        after.choose("Settings")
        // uiMode also holds other bits such as the device type, so only the UI_MODE_NIGHT_MASK
        // part is compared.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, after.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        assertTrue(after.view<CheckBox>(R.id.chbTheme).isChecked)
    }

    /** P4, P14, P15: the plain switches are kept; sticky scripts show or hide the main screen's slots. */
    @Test
    fun switchesAreKept() {
        val main = openSettings().get()
        main.view<CheckBox>(R.id.chbSound).performClick()
        main.view<CheckBox>(R.id.chbQuoteGrouping).performClick()
        assertTrue(ATraderApp.prefs.pull("isMuteSounds", false))
        assertTrue(ATraderApp.prefs.pull("isQuoteGrouping", false))
        // Sticky scripts are on for a fresh install: the slots are visible before any click, and
        // one click saves false.
        assertEquals(View.VISIBLE, main.binding.llStickyScript.visibility)
        main.view<CheckBox>(R.id.chbStickyScript).performClick()
        assertFalse(ATraderApp.prefs.pull("isStickyScript", true))
        assertEquals(View.GONE, main.binding.llStickyScript.visibility)
        // A second click shows the slots again, so the visibility follows each change, not only
        // the first.
        main.view<CheckBox>(R.id.chbStickyScript).performClick()
        assertEquals(View.VISIBLE, main.binding.llStickyScript.visibility)
        // Going to Quotes and back makes the checkbox states come from the kept values.
        main.choose("Quotes")
        main.choose("Settings")
        assertTrue(main.view<CheckBox>(R.id.chbSound).isChecked)
        assertTrue(main.view<CheckBox>(R.id.chbQuoteGrouping).isChecked)
    }

    @Test
    fun keepScreenOnSetsTheWindowFlag() {
        val main = openSettings().get()
        val flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        // With the fresh default the window already carries FLAG_KEEP_SCREEN_ON before any click.
        assertTrue(main.window.attributes.flags and flag != 0)
        main.view<CheckBox>(R.id.chbAlwaysOn).performClick()
        assertFalse(ATraderApp.prefs.pull("isAlwaysOn", true))
        assertEquals(0, main.window.attributes.flags and flag)
        // Turning the switch off also starts MainActivity, read from the shadow's record of
        // started activities.
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    /**
     * Holds a touch on v for ms of main-looper time, releases it, then lets 300 ms more pass so
     * stepping done while held and any work posted on release have run before the caller reads the
     * result; the down has downTime 0 and the up has eventTime ms.
     */
    private fun press(v: View, ms: Long) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        v.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 0f, 0f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    @Test
    fun oneClickAmountIsKeptAndUsedByTheTradeScreen() {
        val main = openSettings().get()
        val amount = main.view<EditText>(R.id.etOneClickAmount)
        amount.setText("1.25")
        // A 250 ms hold steps 1.25 upward; the check accepts anything from 1.34 to 1.56 rather
        // than one exact count of steps.
        press(main.view(R.id.bAmountAdd), 250)
        val stepped = amount.text.toString()
        assertTrue(stepped, stepped.toDouble() in 1.34..1.56)
        // The shown text and the saved oneClickDefaultAmount must agree to within 1e-9.
        assertEquals(stepped.toDouble(), ATraderApp.prefs.pull("oneClickDefaultAmount", 0.0), 1e-9)
        // The trade screen opened from the quotes starts with this amount.
        val trade = Robolectric.buildActivity(DoTradeActivity::class.java, android.content.Intent(main, DoTradeActivity::class.java)
            .putExtra("ActionType", ActionType.NEW_TRADE.value).putExtra("SymbolId", 10).putExtra("SymbolName", "EURUSD")).setup().get()
        // Waits up to 3 s for the trade screen to fill its amount, which must match AppManager's
        // formatting of the stepped value.
        AppTest.idleFor(3000) { trade.binding.etAmount.text.isNotEmpty() }
        assertEquals(AppManager.getInstance().formatAmount(stepped.toDouble()), trade.binding.etAmount.text.toString())
    }

    /** The stepper stops at its floor, 0.00, steps a lone separator from zero, stops on a cancelled press, and a typed value is kept as typed. */
    @Test
    fun oneClickStepperFloorAndTypedValue() {
        val main = openSettings().get()
        val amount = main.view<EditText>(R.id.etOneClickAmount)
        amount.setText("0.15")
        // A 450 ms hold on minus from 0.15 ends at 0.00, so the stepper stops at its floor instead
        // of going negative.
        press(main.view(R.id.bAmountMinus), 450)
        assertEquals("0.00", amount.text.toString())
        amount.setText(".")
        // A text that is only a separator counts as zero, so one short add gives 0.10.
        press(main.view(R.id.bAmountAdd), 50)
        assertEquals("0.10", amount.text.toString())
        val add = main.view<View>(R.id.bAmountAdd)
        add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0f, 0f, 0))
        // The text read right after ACTION_CANCEL must stay the same through 500 ms more, so a
        // cancelled press repeats no further steps.
        val cancelled = amount.text.toString()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(cancelled, amount.text.toString())
        // Typing 7.5 must save 7.5 unchanged, with no stepping or rounding applied.
        amount.setText("7.5")
        assertEquals(7.5, ATraderApp.prefs.pull("oneClickDefaultAmount", 0.0), 1e-9)
    }

    /** P13: terms, help and privacy open on the server record's pages. */
    @Test
    fun termsHelpAndPrivacyOpenTheServersPages() {
        val main = openSettings().get()
        // Each row is paired with the last path part of the page it must load.
        for ((row, page) in listOf(R.id.llTnc to "eula", R.id.llHelp to "help", R.id.llPricacyPolicy to "privacy")) {
            main.view<View>(row).performClick()
            // nextStartedActivity takes the intent off the shadow's list, so each pass reads the
            // intent from its own click.
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, intent.component?.className)
            // Robolectric records started activities but does not launch them, so the intent is
            // replayed into a built WebViewActivity.
            val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
            // The WebView is the first child of the content frame, and its shadow's last loaded
            // URL must point at the running StandInServer's port.
            assertEquals("http://localhost:${StandInServer.port}/pages/$page", shadowOf(web.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) as WebView }).lastLoadedUrl)
        }
    }
}
