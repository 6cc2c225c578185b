package com.lanredor.arktrader.view

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.view.View
import androidx.core.view.GravityCompat
import com.getkeepsafe.taptargetview.TapTargetView
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.AppTest
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import server.StandInServer
import java.util.concurrent.TimeUnit

/**
 * L10: what the main screen shows after login, each as often as the code lets it: the server's
 * after-login message, the rating prompt, the notification permission request and the intros.
 */
@RunWith(RobolectricTestRunner::class)
class AfterLoginPromptsTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
        /**
         * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
         */
        private const val DAY = 24 * 60 * 60 * 1000L
    }

    /** What these prompts keep in prefs is kept per app install: each test starts as a fresh install. */
    @Before
    fun freshInstall() {
        listOf("installedDate", "ratedBefore", "pushPermissionAsked", "SUMMARY_ICON_INTRO_SEEN", "HEADER_INTRO_SEEN")
            .forEach(ATraderApp.prefs::remove)
        // Besides the app prefs, the shared preferences file named after the package is emptied
        // with a synchronous commit.
        RuntimeEnvironment.getApplication().run { getSharedPreferences(packageName, Context.MODE_PRIVATE).edit().clear().commit() }
    }

    /**
     * Finds the last showing alert dialog with that title, or null.
     */
    private fun titled(title: String): AlertDialog? = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .lastOrNull { it.isShowing && shadowOf(it).title?.toString() == title }

    private fun intro(main: MainActivity) = viewsOf(main.window.decorView).filterIsInstance<TapTargetView>().firstOrNull()

    /**
     * Idles 500 ms so that prompts posted during setup get a chance to show.
     */
    private fun newMainScreen() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { AppTest.idleFor(500) }

    @Test
    fun theServersAfterLoginMessageIsShown() {
        val main = AppTest.login("demo", "demo123", "ArkTrader Live").get()
        // The dialog is found by its message text, and its title names the server chosen at login.
        val dialog = AppTest.dialog("Trading hours this week: Monday 00:00 to Friday 22:00.")!!
        assertEquals("ArkTrader Live", shadowOf(dialog).title)
        AppTest.press(dialog, DialogInterface.BUTTON_POSITIVE)
        assertFalse(dialog.isShowing)
        assertTrue(main.findViewById<View>(com.lanredor.arktrader.R.id.rv_quotes).isShown)
    }

    @Test
    fun theRatingPromptComesAfterSevenDaysUntilDeclined() {
        // Install date set 8 days back, which is past the seven days the prompt waits for.
        ATraderApp.prefs.push("installedDate", System.currentTimeMillis() - 8 * DAY)
        AppTest.login("demo", "demo123")
        val rating = titled("Enjoying ArkTrader Demo?")!!
        // The negative button declines, and a declined prompt doesn't come back on the next main
        // screen.
        AppTest.press(rating, DialogInterface.BUTTON_NEGATIVE)
        assertFalse(rating.isShowing)

        newMainScreen()
        assertNull(titled("Enjoying ArkTrader Demo?"))
    }

    @Test
    fun noRatingPromptBeforeSevenDays() {
        AppTest.login("demo", "demo123")
        // Login records the install date when none is stored.
        assertTrue(ATraderApp.prefs.pull("installedDate", 0L) > 0)
        assertNull(titled("Enjoying ArkTrader Demo?"))

        // 6 days and 23 hours back, one hour short of seven days, still gives no prompt.
        ATraderApp.prefs.push("installedDate", System.currentTimeMillis() - 6 * DAY - 23 * 60 * 60 * 1000L)
        newMainScreen()
        assertNull(titled("Enjoying ArkTrader Demo?"))
    }

    @Test
    fun notificationPermissionIsAskedOnce() {
        val main = AppTest.login("demo", "demo123").get()
        val request = shadowOf(main).lastRequestedPermission!!
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // Answers the request as denied; the request is still recorded as asked, so a new main
        // screen makes no request.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(ATraderApp.prefs.pull("pushPermissionAsked", false))

        assertNull(shadowOf(newMainScreen()).lastRequestedPermission)
    }

    @Test
    fun theSummaryAndDrawerIntrosShowOnce() {
        val main = AppTest.login("demo", "demo123").get()
        // A tap away from the highlighted summary icon dismisses its intro.
        val summary = intro(main)!!
        // The looper is advanced a second before and after the tap, so that the intro's delayed
        // steps run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        summary.performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(ATraderApp.prefs.pull("SUMMARY_ICON_INTRO_SEEN", false))
        assertNull(intro(main))

        // Left alone, the drawer header's intro counts as seen after five seconds.
        main.binding.root.openDrawer(GravityCompat.START, false)
        assertNotNull(intro(main))
        assertFalse(ATraderApp.prefs.pull("HEADER_INTRO_SEEN", false))
        // Five seconds of looper time with no tap marks the header intro as seen.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertTrue(ATraderApp.prefs.pull("HEADER_INTRO_SEEN", false))

        val again = newMainScreen()
        again.binding.root.openDrawer(GravityCompat.START, false)
        // Both intros are recorded as seen, so reopening the drawer shows none.
        assertNull(intro(again))
    }

    @Test
    fun theSummaryIntroWaitsForTheTerms() {
        // The user must accept the terms after login, and the summary intro waits until the accept
        // button is pressed.
        StandInServer.state.user("terms")!!.termsAccepted = false
        val main = AppTest.login("terms", "terms123").get()
        assertNull(intro(main))
        main.findViewById<View>(com.lanredor.arktrader.R.id.btn_accept_terms).performClick()
        AppTest.idleFor(5000) { intro(main) != null }
        assertNotNull(intro(main))
    }
}
