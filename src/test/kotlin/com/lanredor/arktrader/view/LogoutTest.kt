/*
 * Checks three ways the main screen logs the user out: the drawer's logout item, a second back
 * press within three seconds, and the inactivity timeout. Each test logs in as demo, empties the
 * queue of activities the login started, and then drives the MainActivity directly. The shared
 * loggedOut check compares the app's side (the screen finishing, LoginActivity started,
 * UserRepository logged out, JedisClient unsubscribed) with the server's side (the session token
 * removed). The exit test depends on trappingExit, which turns System.exit into an exception the
 * test catches.
 */
package com.lanredor.arktrader.view

import android.view.MotionEvent
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.JedisClient
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.repository.UserRepository
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.security.Permission

/** L6 logout from the drawer and the double back press; S3 the session timeout. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    companion object {
        /**
         * The server is started once for the class, so its sessions carry over from one test to
         * the next.
         */
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    /**
     * Holds the status that was passed to System.exit, so trappingExit can return it.
     */
    private class Exited(val status: Int) : SecurityException()

    /** Runs block with System.exit turned into Exited, so the test's JVM stays; the exit status or null. */
    @Suppress("DEPRECATION", "removal")
    private fun trappingExit(block: () -> Unit): Int? {
        System.setSecurityManager(object : SecurityManager() {
            // Every other permission is granted, so only exiting is refused while the block runs.
            override fun checkPermission(perm: Permission) = Unit
            override fun checkExit(status: Int) = throw Exited(status)
        })
        /**
         * Null means the block returned without exiting. The finally removes the manager even when
         * Exited or any other exception escapes, so later tests run without it.
         */
        return try { block(); null } catch (e: Exited) { e.status } finally { System.setSecurityManager(null) }
    }

    /**
     * Clears every intent the login queued, so that nextStartedActivity in loggedOut reads the one
     * the logout started and not a leftover.
     */
    private fun login(): MainActivity = AppTest.login("demo", "demo123").get().also { main ->
        while (shadowOf(main).nextStartedActivity != null) Unit
    }

    /** The main screen closed on the login screen, and the session it had is gone from the server. */
    private fun MainActivity.loggedOut(token: String) {
        // Waits up to 8000 ms until both conditions hold, since the asserts below read the
        // activity's state and the server's state.
        AppTest.idleFor(8000) { isFinishing && !StandInServer.state.sessions.containsKey(token) }
        assertEquals(LoginActivity::class.java.name, shadowOf(this).nextStartedActivity.component!!.className)
        assertFalse(StandInServer.state.sessions.containsKey(token))
        assertTrue(UserRepository.isLoggedOut())
        assertFalse(JedisClient.subscribed())
    }

    @Test
    fun logoutFromTheDrawerEndsTheSessionAndOpensLogin() {
        val main = login()
        // Passing true runs the drawer's click handling, as a tap on the logout item does.
        main.binding.slider.setSelection(Constants.NAV_ID_LOGOUT, true)
        main.loggedOut(AppManager.getInstance().token)
    }

    @Test
    fun backPressOpensTheDrawerAndASecondWithinThreeSecondsExits() {
        val main = login()
        // The first press neither exits nor finishes anything; it only shows the back_pressed
        // toast.
        assertEquals(null, trappingExit { main.onBackPressed() })
        assertEquals(main.getString(R.string.back_pressed), ShadowToast.getTextOfLatestToast())
        // The second press comes right after the first, so the app exits with status 0, which the
        // trap catches.
        assertEquals(0, trappingExit { main.onBackPressed() })
        assertTrue(main.isFinishing)
        assertTrue(UserRepository.isLoggedOut())
        assertFalse(JedisClient.subscribed())
    }

    @Test
    fun aBackPressAfterThreeSecondsDoesNotExit() {
        val main = login()
        main.onBackPressed()
        // 3500 ms is past the three-second window, so the next press counts as a first press
        // again.
        AppTest.idleFor(3500)
        assertEquals(null, trappingExit { main.onBackPressed() })
        assertFalse(main.isFinishing)
        assertFalse(UserRepository.isLoggedOut())
    }

    @Test
    fun sessionTimesOutOnlyAfterTheTimeoutWithoutInteraction() {
        val main = login()
        val token = AppManager.getInstance().token
        // Three seconds stand for the hour.
        (RuntimeEnvironment.getApplication() as ATraderApp).timeoutMillis = 3000
        // Five rounds of a touch followed by 1000 ms of idling make 5000 ms in all, more than the
        // 3000 ms timeout. No gap between touches reaches 3000 ms, though, so the session has to
        // survive.
        repeat(5) {
            // DOWN followed by CANCEL is a whole gesture that reaches the activity's
            // dispatchTouchEvent without tapping anything.
            main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400f, 900f, 0))
            main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 400f, 900f, 0))
            AppTest.idleFor(1000)
        }
        assertFalse(main.isFinishing)
        assertTrue(StandInServer.state.sessions.containsKey(token))
        // No touches come after the last round, so loggedOut's wait of up to 8000 ms runs past the
        // 3000 ms timeout.
        main.loggedOut(token)
    }
}
