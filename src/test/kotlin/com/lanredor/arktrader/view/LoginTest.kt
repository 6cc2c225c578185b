/*
 * Tests login: the redirect when no account is saved, a successful login that saves the account
 * and opens MainActivity, the empty-field and wrong-password messages, the one-time-code step, and
 * the quotes list that MainActivity then shows with changing prices. openLogin waits until the
 * server list has been fetched and the server spinner has an adapter; submit fills both fields and
 * taps login.
 */
package com.lanredor.arktrader.view

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.repository.UnPwRepository
import com.lanredor.arktrader.view.adapter.QuotesAdapter
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    private fun openLogin(): LoginActivity {
        // The spinner is filled from the fetched server list, so the activity is built only once
        // the fetch is done.
        AppTest.idleFor(5000) { AppManager.getInstance().serversFetched }
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        AppTest.idleFor(2000) { login.findViewById<Spinner>(R.id.sp_server).adapter != null }
        return login
    }

    private fun LoginActivity.submit(user: String, password: String) {
        findViewById<EditText>(R.id.et_username).setText(user)
        findViewById<EditText>(R.id.et_password).setText(password)
        findViewById<Button>(R.id.btn_login).performClick()
    }

    private fun LoginActivity.error() = findViewById<TextView>(R.id.tv_login_error)

    @Test
    fun userWithoutSavedCredentialsIsSentToLogin() {
        // create() alone is enough: with no saved credentials, the activity finishes and starts
        // LoginActivity.
        val main = Robolectric.buildActivity(MainActivity::class.java).create().get()
        assertTrue(main.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun loginOpensTheMainScreenAndSavesTheAccount() {
        val login = openLogin()
        // The server list holds two servers.
        assertEquals(2, login.findViewById<Spinner>(R.id.sp_server).adapter.count)
        login.submit("demo", "demo123")
        var next: android.content.Intent? = null
        // peek leaves the intent in place; also stores it in next, and the non-null check ends the
        // wait.
        AppTest.idleFor(8000) { shadowOf(login).peekNextStartedActivity()?.also { next = it } != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        val saved = UnPwRepository.accountDetailsList.first { it.name == "demo" }
        assertEquals("ArkTrader Demo", saved.server)
        // The user id comes from StandInServer's login reply for demo.
        assertEquals("1001", AppManager.getInstance().loggedInUserId)
    }

    @Test
    fun wrongPasswordAndEmptyFieldsShowTheirMessages() {
        val login = openLogin()
        login.submit("demo", "")
        // The empty-field message is checked at once, so it is set without a server call.
        assertEquals(login.getString(R.string.login_empty_fields), login.error().text.toString())
        login.submit("demo", "wrong")
        // A wrong password needs the server's reply, so the message is waited for.
        AppTest.idleFor(5000) { login.error().text.contains("Invalid") }
        assertEquals("Invalid user name or password", login.error().text.toString())
        // No screen may be started after either failure.
        assertEquals(null, shadowOf(login).peekNextStartedActivity())
    }

    @Test
    fun userWithOneTimeCodeLogsInAfterTheCodeStep() {
        val login = openLogin()
        login.submit("otp", "otp123")
        val codeGroup = login.findViewById<View>(R.id.ll_otp)
        AppTest.idleFor(5000) { codeGroup.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, codeGroup.visibility)
        assertEquals(null, shadowOf(login).peekNextStartedActivity())

        // The code is taken from StandInServer's state for user otp.
        login.findViewById<EditText>(R.id.et_otp).setText(StandInServer.state.otpCode("otp"))
        login.findViewById<Button>(R.id.btn_verify_otp).performClick()
        AppTest.idleFor(8000) { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(login).peekNextStartedActivity()!!.component!!.className)
        assertEquals("2001", AppManager.getInstance().loggedInUserId)
    }

    @Test
    fun mainScreenListsTheAccountSymbolsWithLivePrices() {
        val login = openLogin()
        login.submit("demo", "demo123")
        AppTest.idleFor(8000) { shadowOf(login).peekNextStartedActivity() != null }
        // The intent login started is popped and used to build MainActivity, as the system would.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        val quotes = main.findViewById<RecyclerView>(R.id.rv_quotes).adapter as QuotesAdapter
        AppTest.idleFor(5000) { quotes.itemCount > 0 }
        assertEquals(listOf("EURUSD", "GBPUSD", "USDJPY"), quotes.symbols.map { it.name })
        val first = quotes.symbols.map { it.bid }
        // Waits until at least one bid differs from the first snapshot, which shows prices keep
        // arriving.
        AppTest.idleFor(4000) { quotes.symbols.map { it.bid } != first }
        assertNotEquals(first, quotes.symbols.map { it.bid })
        // Every symbol's ask must be above its bid.
        assertTrue(quotes.symbols.all { it.ask > it.bid })
        // The username of the last login is kept in the app's preferences.
        assertEquals("demo", ATraderApp.prefs.pull("username", ""))
    }
}
