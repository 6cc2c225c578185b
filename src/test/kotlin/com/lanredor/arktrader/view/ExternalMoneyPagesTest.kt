/*
 * Checks that when the "ArkTrader Live" server record carries the external deposit and withdraw
 * flags, choosing Deposit and Withdraw in the drawer starts ACTION_VIEW intents for the pages URL
 * instead of showing DepositFragment or WithdrawFragment. The flags are added in @BeforeClass,
 * right after the server starts, so the first fetch of the list already carries them.
 */
package com.lanredor.arktrader.view

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.AppTest.choose
import com.lanredor.arktrader.view.fragment.DepositFragment
import com.lanredor.arktrader.view.fragment.WithdrawFragment
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer

/** F5/F7 when the server record sends deposit and withdraw to the browser (set before the app first fetches the list). */
@RunWith(RobolectricTestRunner::class)
class ExternalMoneyPagesTest {
    companion object {
        @JvmStatic @BeforeClass fun start() {
            AppTest.startServer()
            // first throws if no record of that company name exists; the two flag names are
            // appended to its trueFlags.
            StandInServer.state.servers.first { it.companyName == "ArkTrader Live" }.trueFlags += listOf("isExternalDepositURL", "isExternalWithdrawURL")
        }
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }


    @Test
    fun externalDepositAndWithdrawOpenTheBrowser() {
        val main = AppTest.login("full", "full123", "ArkTrader Live").get()
        // %s is filled with the page name, deposit or withdraw, by format.
        val page = "http://localhost:8780/pages/%s?username=full&id=5001"
        // The deposit is sent only where an app can show it: a browser is installed.
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(main.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(page.format("deposit"))), browser)
        // Drains the intents started so far, such as those from login, so the later list holds
        // only what the two choices start.
        generateSequence { shadowOf(main).nextStartedActivity }.toList()
        main.choose("Deposit")
        main.choose("Withdraw")
        val pages = generateSequence { shadowOf(main).nextStartedActivity }.toList()
        assertEquals(listOf(Intent.ACTION_VIEW, Intent.ACTION_VIEW), pages.map { it.action })
        assertEquals(
            listOf(page.format("deposit"), page.format("withdraw")),
            pages.map { it.dataString }.reversed(),
        )
        // Neither money fragment may be attached after the browser has been sent the pages.
        assertNull(main.supportFragmentManager.fragments.firstOrNull { it is DepositFragment || it is WithdrawFragment })
    }
}
