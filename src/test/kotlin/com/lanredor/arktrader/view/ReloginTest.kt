/*
 * Checks what happens when the app comes back from the background. The private login helper drives
 * LoginActivity through the server spinner, the remember box, the credentials and, when it
 * appears, the one-time-code step. It then builds MainActivity from the intent the login screen
 * started. backgroundAndBack stops the screen, runs an action while the app is away, such as
 * clearing the server's sessions or stopping StandInServer, and then restarts it. Each test then
 * checks the token, the feed subscription, or that MainActivity finishes and starts LoginActivity.
 * StandInServer's state is shared by every test in the class.
 */
package com.lanredor.arktrader.view

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.JedisClient
import com.lanredor.arktrader.data.repository.ServersRepository
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.StandInServer

/** L5: coming back from the background checks the session and logs in again, or returns to login. */
@RunWith(RobolectricTestRunner::class)
class ReloginTest {
    companion object {
        /**
         * One StandInServer serves the whole class, so sessions and users changed by one test are
         * still changed in the next.
         */
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    /** Logs in through the login screen (with the one-time code when asked, "remember" as given). */
    private fun login(user: String, password: String, server: String, remember: Boolean = true): ActivityController<MainActivity> {
        // The server lookup below uses first, which throws NoSuchElementException when no spinner
        // item equals the given name, so the servers must be fetched before the screen opens.
        AppTest.idleFor(5000) { AppManager.getInstance().serversFetched }
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val login = screen.get()
        AppTest.idleFor(2000) { login.findViewById<Spinner>(R.id.sp_server).adapter != null }
        // nextStartedActivity removes each intent it returns, so this loop empties the queue;
        // afterwards the only started activity is the one the login itself causes.
        while (shadowOf(login).nextStartedActivity != null) Unit
        val spinner = login.findViewById<Spinner>(R.id.sp_server)
        spinner.setSelection((0 until spinner.adapter.count).first { spinner.adapter.getItem(it) == server })
        login.findViewById<CheckBox>(R.id.cb_remember).isChecked = remember
        login.findViewById<EditText>(R.id.et_username).setText(user)
        login.findViewById<EditText>(R.id.et_password).setText(password)
        login.findViewById<Button>(R.id.btn_login).performClick()
        val codeStep = login.findViewById<View>(R.id.ll_otp)
        // Either outcome ends the wait: a started activity means the login went straight through,
        // and a visible code step means the account needs a one-time code; peek leaves the intent
        // queued for later.
        AppTest.idleFor(8000) { shadowOf(login).peekNextStartedActivity() != null || codeStep.visibility == View.VISIBLE }
        if (codeStep.visibility == View.VISIBLE) {
            // The code comes from StandInServer's state for this user, so it is always the one the
            // server expects.
            login.findViewById<EditText>(R.id.et_otp).setText(StandInServer.state.otpCode(user))
            login.findViewById<Button>(R.id.btn_verify_otp).performClick()
            AppTest.idleFor(8000) { shadowOf(login).peekNextStartedActivity() != null }
        }
        // nextStartedActivity here consumes the intent the login started, and MainActivity is
        // built from it so its extras reach the main screen.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(login).nextStartedActivity).setup()
        // The login screen is destroyed so that MainActivity is the app's only screen when
        // backgroundAndBack later stops it.
        screen.pause().stop().destroy()
        AppTest.idleFor(3000)
        // Intents the main screen started while opening are dropped, so waitForLoginScreen only
        // sees what starts after the return.
        while (shadowOf(main.get()).nextStartedActivity != null) Unit
        return main
    }

    /** The app goes to the background (its only screen stops) and comes back. */
    private fun ActivityController<MainActivity>.backgroundAndBack(whileAway: () -> Unit = {}) {
        pause().stop()
        // Stopping the only screen must already mark the app as in the background; otherwise the
        // return would not trigger the session check.
        assertTrue(AppManager.getInstance().goToBackground)
        // Runs between stop and restart, so anything changed here is what the app finds when it
        // comes back.
        whileAway()
        restart().resume()
    }

    private fun MainActivity.waitForLoginScreen(): Boolean {
        AppTest.idleFor(10000) { shadowOf(this).peekNextStartedActivity() != null }
        // True only when the next started screen is LoginActivity and the main screen is
        // finishing; with nothing started, the safe calls give null and the result is false.
        return shadowOf(this).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name && isFinishing
    }

    @Test
    fun comingBackWithAnExpiredSessionLogsInAgainSilently() {
        val main = login("demo", "demo123", "ArkTrader Demo")
        val token = AppManager.getInstance().token
        // Clearing the sessions makes the saved token unknown to the server, so the session has
        // expired when the app comes back.
        main.backgroundAndBack { StandInServer.state.sessions.clear() }
        AppTest.idleFor(8000) { AppManager.getInstance().token != token && JedisClient.subscribed() }
        assertNotEquals(token, AppManager.getInstance().token)
        // Exactly one session is left on the server, and it is the new token, so the old session
        // was not restored.
        assertEquals(setOf(AppManager.getInstance().token), StandInServer.state.sessions.keys)
        assertTrue(JedisClient.subscribed())
        assertFalse(main.get().isFinishing)
        assertEquals("1001", AppManager.getInstance().loggedInUserId)
    }

    @Test
    fun comingBackWithALiveSessionKeepsItAndRestartsTheFeed() {
        val main = login("demo", "demo123", "ArkTrader Demo")
        val token = AppManager.getInstance().token
        // While away the feed must be unsubscribed; the return must subscribe it again without a
        // new token.
        main.backgroundAndBack { assertFalse(JedisClient.subscribed()) }
        AppTest.idleFor(5000) { JedisClient.subscribed() }
        assertTrue(JedisClient.subscribed())
        assertEquals(token, AppManager.getInstance().token)
        assertFalse(main.get().isFinishing)
    }

    @Test
    fun failedReloginTriesTheNextBalanceServerThenReturnsToLogin() {
        // A one-time-code user cannot log in again silently; "ArkTrader Live"'s second balance
        // server refuses connections.
        val main = login("otp", "otp123", "ArkTrader Live")
        main.backgroundAndBack { StandInServer.state.sessions.clear() }
        assertTrue(main.get().waitForLoginScreen())
        val dead = "http://localhost:${StandInServer.deadPort}/"
        // After the failed relogin the second balance server is the selected one: the flags read
        // false for the first and true for the second.
        assertEquals(listOf(false, true), ServersRepository.currentServer.balanceServers.map { it.selected })
        assertEquals(dead, AppManager.getInstance().baseUrl)
        assertEquals(main.get().getString(R.string.failed_connect_server),
            shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message)
    }

    @Test
    fun withoutAutoLoginAnExpiredSessionReturnsToLogin() {
        val main = login("demo", "demo123", "ArkTrader Demo", remember = false)
        main.backgroundAndBack { StandInServer.state.sessions.clear() }
        assertTrue(main.get().waitForLoginScreen())
        assertTrue(StandInServer.state.sessions.isEmpty())
    }

    @Test
    fun unreachableServerOnReturnOpensLoginWithoutCrashing() {
        // Failures on any thread go to this list instead of ending the run; the previous handler
        // is put back in finally.
        val uncaught = mutableListOf<Throwable>()
        val before = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            val main = login("demo", "demo123", "ArkTrader Demo")
            // With the server stopped, the session check on return cannot reach it.
            main.backgroundAndBack { StandInServer.stop() }
            assertTrue(main.get().waitForLoginScreen())
            AppTest.idleFor(500)
            assertEquals(emptyList<Throwable>(), uncaught)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
            // Restarted so that stop in AfterClass, and any test the runner orders after this one,
            // still find a running server.
            StandInServer.start()
        }
    }
}
