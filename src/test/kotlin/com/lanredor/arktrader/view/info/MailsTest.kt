/*
 * Checks the Mails screen under Robolectric after a demo login: opening a mail, a mail pushed
 * while the list shows, and the composer's form checks and send. StandInServer is started before
 * every test and stopped once after the class. MailRoutes is the server side the tests read and
 * drive: its unread counts, delivering a new mail, and the list of sent mails.
 */
package com.lanredor.arktrader.view.info

import android.app.AlertDialog
import android.graphics.Typeface
import android.widget.EditText
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.repository.MailRepository
import com.lanredor.arktrader.view.MailComposerActivity
import com.lanredor.arktrader.AppTest.choose
import com.lanredor.arktrader.view.info.Screens.row
import com.lanredor.arktrader.view.info.Screens.started
import com.lanredor.arktrader.view.info.Screens.texts
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import server.MailRoutes
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
class MailsTest {
    companion object {
        /**
         * Stopped only once, after all the tests, although it is started before each one.
         */
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    /** Each test starts from the seeded mailboxes. */
    @Before fun start() = AppTest.startServer()

    @Test
    fun openingAMailShowsItsBodyAndMarksItRead() {
        val main = AppTest.login("demo", "demo123").get()
        main.choose("Mails")
        // The list loads after the screen opens, so the test waits for the newest mail's row.
        AppTest.idleFor(5000) { main.texts().any { it.text.startsWith("Margin policy update") } }
        // The last month's three mails, newest first; two are unread (the 60-day-old one is left out).
        val rows = main.texts().map { it.text.toString() }
        assertTrue(rows.contains("Unread: 2"))
        // Mail rows are the texts that contain a line break, and their first line is the subject.
        assertEquals(listOf("Margin policy update", "Your statement for last month is ready", "Welcome to ArkTrader"),
            rows.filter { it.contains("\n") }.map { it.substringBefore("\n") })
        // An unread mail's row is shown in bold.
        assertEquals(Typeface.BOLD, main.row("Margin policy").typeface.style)

        main.row("Margin policy").performClick()
        // Opening the mail lowers the shown count from 2 to 1.
        AppTest.idleFor(5000) { main.texts().any { it.text == "Unread: 1" } }
        // (The unread-mail popup of the main screen shows too.)
        val dialog = ShadowDialog.getShownDialogs().map { it as AlertDialog }.first { shadowOf(it).title == "Margin policy update" }
        // The dialog's message is the mail's body.
        assertEquals("Gold margins change from Monday.", shadowOf(dialog).message.toString())
        dialog.dismiss()
        // The server records the read as well; its count for "1001" stands at 2 afterwards.
        assertEquals(2, MailRoutes.unread("1001"))
        // A row whose typeface is null counts as normal.
        assertEquals(Typeface.NORMAL, main.row("Margin policy").typeface?.style ?: Typeface.NORMAL)
        // MailRepository's count matches the screen's count of 1.
        assertEquals(1, MailRepository.unReadMails)
    }

    @Test
    fun aPushedMailArrivesAtTheTop() {
        val main = AppTest.login("demo", "demo123").get()
        main.choose("Mails")
        AppTest.idleFor(5000) { main.texts().any { it.text.startsWith("Margin policy update") } }
        // Delivers a new mail for "1001" on the server while the list is showing, with nothing
        // done on the screen.
        MailRoutes.deliver("1001", "Swap rates updated", "New swap rates apply from tonight.")
        AppTest.idleFor(5000) { main.texts().any { it.text.startsWith("Swap rates") } }
        // The first mail row is the pushed one, with "Back office" on its second line.
        assertTrue(main.texts().first { it.text.contains("\n") }.text.startsWith("Swap rates updated\nBack office"))
        // The pushed mail raises the unread count from 2 to 3.
        assertTrue(main.texts().any { it.text == "Unread: 3" })
    }

    @Test
    fun writingAMailChecksTheFormAndSendsIt() {
        val main = AppTest.login("demo", "demo123").get()
        main.choose("Mails")
        // The toolbar's write_mail item starts MailComposerActivity, which started then creates
        // and resumes.
        main.onOptionsItemSelected(RoboMenuItem(R.id.write_mail))
        val composer = main.started(MailComposerActivity::class.java)
        val (to, subject, body) = listOf(R.id.et_mail_to, R.id.et_mail_subject, R.id.et_mail_body).map { composer.findViewById<EditText>(it) }
        val send = composer.findViewById<android.view.View>(R.id.btn_mail_send)

        // The fields are filled one at a time, and each send reports the error on the first field
        // still empty: recipient, then subject, then message.
        send.performClick()
        assertEquals("Enter the recipient", to.error)
        to.setText("Dealing desk")
        send.performClick()
        assertEquals("Enter a subject", subject.error)
        subject.setText("Close my gold")
        send.performClick()
        assertEquals("Write the message", body.error)
        // After a pause for any stray request, the sent list must still be empty.
        AppTest.idleFor(500)
        assertTrue(MailRoutes.sent.isEmpty())

        body.setText("Please close my gold position at market.")
        send.performClick()
        // The wait ends once the composer finishes after the accepted send.
        AppTest.idleFor(5000) { composer.isFinishing }
        assertTrue(composer.isFinishing)
        // single fails unless exactly one mail reached the server, so the three refused sends sent
        // nothing.
        val mail = MailRoutes.sent.single()
        // The sender is "1001", which the form never asks for.
        assertEquals(listOf("1001", "Dealing desk", "Close my gold", "Please close my gold position at market."),
            listOf(mail.from, mail.to, mail.subject, mail.body))
    }
}
