/*
 * Covers the terms step after login for the user terms: notAccepted clears the flag on
 * StandInServer's user record before every test, so login shows the terms view. Accept must update
 * both the server record and AppManager and lead to the quotes list; reject must end the server
 * session and return to login.
 */
package com.lanredor.arktrader.view

import android.view.View
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.StandInServer

/** L7: a user who has not accepted the terms sees them after login; accept goes on, reject logs out. */
@RunWith(RobolectricTestRunner::class)
class TermsTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    /**
     * The getter reads the record anew each time, and the !! fails at once if the server has no
     * user terms.
     */
    private val user get() = StandInServer.state.user("terms")!!

    /**
     * Server state outlives a test, so an accept in one test must be undone before the next.
     */
    @Before fun notAccepted() { user.termsAccepted = false }

    @Test
    fun acceptPostsToTheServerAndTheMainScreenGoesOn() {
        val main = AppTest.login("terms", "terms123").get()
        assertTrue(main.findViewById<View>(R.id.web_terms).isShown)
        main.findViewById<View>(R.id.btn_accept_terms).performClick()
        // Waits up to 5 s until the server and the app both see the terms accepted.
        AppTest.idleFor(5000) { user.termsAccepted && AppManager.getInstance().isTermsAccepted }
        assertEquals("Terms and conditions accepted", ShadowToast.getTextOfLatestToast())
        // After accepting, the terms view is gone from the hierarchy, not just hidden.
        assertNull(main.findViewById(R.id.web_terms))
        assertTrue(main.findViewById<View>(R.id.rv_quotes).isShown)
    }

    @Test
    fun rejectLogsOut() {
        val main = AppTest.login("terms", "terms123").get()
        // The token is read before rejecting so the session it named can be looked up afterwards.
        val token = AppManager.getInstance().token
        main.findViewById<View>(R.id.btn_reject_terms).performClick()
        AppTest.idleFor(5000) { main.isFinishing }
        assertEquals(LoginActivity::class.java.name, AppTest.nextScreen(main))
        assertFalse(user.termsAccepted)
        assertNull(StandInServer.state.sessions[token])
    }

    @Test
    fun aUserWhoAcceptedSeesNoTerms() {
        user.termsAccepted = true
        assertNull(AppTest.login("terms", "terms123").get().findViewById(R.id.web_terms))
    }
}
