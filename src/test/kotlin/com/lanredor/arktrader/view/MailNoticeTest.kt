package com.lanredor.arktrader.view

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.AppTest.choose
import com.lanredor.arktrader.data.repository.MailRepository
import com.mikepenz.materialdrawer.R as DrawerR
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.BeforeClass
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import server.MailRoutes
import server.StandInServer

/*
 * Snackbars queue in a process-wide manager that times them out on the main looper; Robolectric
 * resets that looper between tests, so a snackbar of one test stays "shown" for the next one. The
 * snackbar is therefore read only in the first test.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class MailNoticeTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    private fun MainActivity.texts(): List<TextView> {
        val root = window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        return viewsOf(root).filterIsInstance<TextView>()
    }

    /** The badge of the drawer's Mails entry as the open drawer shows it; null when it has none. */
    private fun MainActivity.mailBadge(): String? {
        binding.root.openDrawer(GravityCompat.START, false)
        var row: View = texts().first { it.id == DrawerR.id.material_drawer_name && it.text.toString() == "Mails" }
        while ((row.parent as View).id != DrawerR.id.material_drawer_recycler_view) row = row.parent as View
        return row.findViewById<TextView>(DrawerR.id.material_drawer_badge).takeIf { it.visibility == View.VISIBLE }?.text?.toString()
    }

    private fun MainActivity.snackbar(): String? =
        texts().firstOrNull { it.id == com.google.android.material.R.id.snackbar_text }?.text?.toString()

    @Test
    fun pushedMailRaisesTheBadgeAndTellsOfIt() {
        val main = AppTest.login("demo", "demo123").get()
        // Two unread mails in the last month (the older unread one is outside the fetched window).
        AppTest.idleFor(5000) { main.mailBadge() == "2" }
        assertEquals("2", main.mailBadge())

        val mail = MailRoutes.deliver("1001", "Price alerts", "Alerts now reach you by mail too.")
        AppTest.idleFor(5000) { main.mailBadge() == "3" }
        assertEquals("3", main.mailBadge())
        assertEquals("You have 3 new mail(s).", main.snackbar())
        val popup = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("You have 3 unread mails.", shadowOf(popup).message.toString())

        // On the mails screen, reading a mail opens no popup over it.
        popup.dismiss(); main.choose("Mails")
        MailRepository.readMail(mail.id)
        AppTest.idleFor(5000) { main.mailBadge() == "2" }
        assertEquals("2", main.mailBadge()); assertSame(popup, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun withThePopupOffNoPopupShowsAndReadingLowersTheBadge() {
        ATraderApp.prefs.push("showMailPopup", false)
        val main = AppTest.login("demo", "demo123").get()
        AppTest.idleFor(5000) { main.mailBadge() != null }
        val before = main.mailBadge()!!.toInt()

        val mail = MailRoutes.deliver("1001", "Statement corrected", "A fee was refunded.")
        AppTest.idleFor(5000) { main.mailBadge() == "${before + 1}" }
        assertEquals("${before + 1}", main.mailBadge())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // Reading it (as the mails screen does) tells the stand-in and lowers the badge.
        val unread = MailRoutes.unread("1001")
        MailRepository.readMail(mail.id)
        AppTest.idleFor(5000) { main.mailBadge() == "$before" }
        assertEquals("$before", main.mailBadge())
        assertEquals(unread - 1, MailRoutes.unread("1001"))
    }
}
