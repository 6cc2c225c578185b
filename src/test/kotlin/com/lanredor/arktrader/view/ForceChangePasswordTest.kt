/*
 * Tests the dialog, found by its force_change_pw text, that asks user newpw to change the password
 * after login and, on OK, opens ChangePasswordActivity. Before each test, the user's termsAccepted
 * is set to true in StandInServer's state; the last test turns it off to check that the prompt
 * waits for the terms.
 */
package com.lanredor.arktrader.view

import android.content.DialogInterface
import android.view.View
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StandInServer

/** L8: a user who must change the password is offered ChangePasswordActivity on the main screen. */
@RunWith(RobolectricTestRunner::class)
class ForceChangePasswordTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    /**
     * Looked up on each use so every test sees the current record; the !! fails if the user is
     * missing.
     */
    private val user get() = StandInServer.state.user("newpw")!!
    /**
     * Returns null when no dialog with that text is showing, which the negative tests rely on.
     */
    private fun prompt(main: MainActivity) = AppTest.dialog(main.getString(R.string.force_change_pw))

    @Before fun termsAccepted() { user.termsAccepted = true }

    @Test
    fun okOpensChangePassword() {
        val main = AppTest.login("newpw", "newpw123").get()
        AppTest.press(prompt(main)!!, DialogInterface.BUTTON_POSITIVE)
        assertEquals(ChangePasswordActivity::class.java.name, AppTest.nextScreen(main))
    }

    @Test
    fun aUserWithoutTheFlagIsNotAsked() {
        val main = AppTest.login("demo", "demo123").get()
        assertNull(prompt(main))
    }

    @Test
    fun thePromptWaitsUntilTheTermsAreAccepted() {
        user.termsAccepted = false
        val controller = AppTest.login("newpw", "newpw123")
        val main = controller.get()
        assertNull(prompt(main))

        main.findViewById<View>(R.id.btn_accept_terms).performClick()
        // Waits until the server has recorded the acceptance and the terms button has left the
        // screen.
        AppTest.idleFor(5000) { user.termsAccepted && main.findViewById<View>(R.id.btn_accept_terms) == null }
        // Pausing and resuming runs the activity's resume path again, which is where the prompt
        // must now appear.
        controller.pause().resume()
        assertNotNull(prompt(main))
    }
}
