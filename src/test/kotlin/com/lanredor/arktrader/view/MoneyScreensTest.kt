/*
 * Drives the money screens through MainActivity against StandInServer and checks what the screens
 * show and what the server holds afterwards. The account list, transfers (including moving part of
 * a position), and the cash, loan and deposit request lists with their add forms are all covered,
 * as are the deposit and withdraw web pages. The server is restarted before every test, so each
 * test begins from the same balances. The helpers read the single visible fragment's rows and
 * drive AddRequestActivity by hand, because Robolectric records a started activity without
 * launching it.
 */
package com.lanredor.arktrader.view

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.AppTest.choose
import com.lanredor.arktrader.AppTest.entries
import com.lanredor.arktrader.R
import com.lanredor.arktrader.view.fragment.DepositFragment
import com.lanredor.arktrader.view.fragment.TransferMoneyFragment
import com.lanredor.arktrader.view.fragment.WithdrawFragment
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import server.MoneyRoutes
import server.Position
import server.StandInServer

/** F1-F7: the money and account screens against the stand-in (F8, support, is in DrawerTest). */
@RunWith(RobolectricTestRunner::class)
class MoneyScreensTest {
    companion object {
        /**
         * Only the Realm data is cleared once per class; the server itself is started in
         * freshServer before each test.
         */
        @JvmStatic @BeforeClass fun start() = AppTest.clearRealm()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    /** Each test starts from the seed's balances, positions and requests. */
    @Before fun freshServer() = StandInServer.start()


    /**
     * The one visible fragment; single fails the test if no fragment, or more than one, is
     * visible.
     */
    private fun MainActivity.screen() = supportFragmentManager.fragments.single { it.isVisible }
    private fun MainActivity.rows() = screen().requireView().findViewById<LinearLayout>(R.id.ll_rows)
    /**
     * A plain TextView row, such as "Nothing here yet.", gives its own text. Every other row joins
     * five fields with " | ". An empty last field therefore leaves a trailing " | ", as in "... |
     * Cash at the desk | ".
     */
    private fun MainActivity.rowTexts(): List<String> = (0 until rows().childCount).map { i ->
        when (val row = rows().getChildAt(i)) {
            is TextView -> row.text.toString()
            else -> listOf(R.id.tv_reqDate, R.id.tv_status, R.id.tv_details, R.id.tv_enable, R.id.tv_admin_comment)
                .joinToString(" | ") { row.findViewById<TextView>(it).text }
        }
    }

    /**
     * The !! fails the test if the server holds no account with this id.
     */
    private fun balance(id: String) = StandInServer.state.account(id)!!.balance
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * The message of the latest AlertDialog, or null when none has been shown since the last
     * reset.
     */
    private fun latestDialog() = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.let { shadowOf(it).message.toString() }

    /** Opens the screen's add form from the toolbar, as the user does, and fills it in. */
    private fun MainActivity.addRequest(amount: String, comment: String): AddRequestActivity {
        // The toolbar's add item only records an intent. Its class is therefore loaded by name and
        // built here with no intent, and asSubclass fails if that class is not an
        // AddRequestActivity.
        onOptionsItemSelected(binding.toolbar.menu.findItem(R.id.add_item))
        val form = Robolectric.buildActivity(Class.forName(shadowOf(this).nextStartedActivity.component!!.className)
            .asSubclass(AddRequestActivity::class.java), null).setup().get()
        // Two entries in the branch spinner show that the branches have loaded, so the request can
        // name one.
        AppTest.idleFor(3000) { form.findViewById<Spinner>(R.id.sp_branch).adapter?.count == 2 }
        form.window.decorView.type(R.id.et_amount, amount)
        form.window.decorView.type(R.id.et_comment, comment)
        // Clears any earlier dialog, so that latestDialog only reports one raised by this submit.
        ShadowAlertDialog.reset()
        form.findViewById<Button>(R.id.btn_submit).performClick()
        // Ends when the form finishes (request accepted) or shows a dialog (refused by the
        // server). A field error produces neither, so in that case the full 3000 ms passes.
        AppTest.idleFor(3000) { form.isFinishing || latestDialog() != null }
        return form
    }

    @Test
    fun accountsShowEachAccountWithItsFigures() {
        val main = AppTest.login("demo", "demo123").get()
        main.choose("Accounts")
        // Waits until every row shows its figures, not only the account name.
        AppTest.idleFor(3000) { main.rowTexts().all { "Balance" in it } }
        assertEquals(
            listOf(
                "DEMO-1001\nBalance: $10,000.00, Credit: $0.00\nEquity: $10,000.00, Free margin: $10,000.00\nMargin level: 0.00%",
                "ARK-1002\nBalance: $2,500.00, Credit: $500.00\nEquity: $3,100.00, Free margin: $3,100.00\nMargin level: 0.00%",
            ),
            main.rowTexts(),
        )
    }

    @Test
    fun transferMovesMoneyAndTheFiguresChange() {
        val main = AppTest.login("demo", "demo123").get()
        main.choose("Transfer")
        val view = main.screen().requireView()
        val transfer = view.findViewById<Button>(R.id.btn_transfer)
        assertEquals("From DEMO-1001", view.findViewById<Spinner>(R.id.sp_from).selectedItem)
        assertEquals("To ARK-1002", view.findViewById<Spinner>(R.id.sp_to).selectedItem)

        view.type(R.id.et_amount, "250")
        transfer.performClick()
        // Moving 250 changes the balances from 10,000 to 9,750 and from 2,500 to 2,750. The wait
        // polls the server, not the screen.
        AppTest.idleFor(5000) { balance("1002") == 2_750.0 }
        assertEquals(9_750.0, balance("1001"), 0.0)
        main.choose("Accounts")
        AppTest.idleFor(3000) { main.rowTexts().firstOrNull()?.contains("$9,750.00") == true }
        assertTrue(main.rowTexts()[1].contains("Balance: $2,750.00"))

        // The form's checks, then the server's: nothing moves.
        main.choose("Transfer")
        // The same view is used again because switching back shows the same fragment. An empty
        // amount is caught by the form, so no request is sent.
        view.type(R.id.et_amount, "")
        transfer.performClick()
        assertEquals(main.getString(R.string.money_amount_error), view.findViewById<EditText>(R.id.et_amount).error)
        // Index 0 is the source account, so the transfer is refused locally with a toast. The 500
        // ms lets the toast post.
        view.findViewById<Spinner>(R.id.sp_to).setSelection(0)
        view.type(R.id.et_amount, "10")
        transfer.performClick()
        AppTest.idleFor(500)
        assertEquals(main.getString(R.string.transfer_same_account), ShadowToast.getTextOfLatestToast())
        view.findViewById<Spinner>(R.id.sp_to).setSelection(1)
        // 50000 is more than the 9,750 free margin, so the server refuses it with a dialog and the
        // balance stays unchanged.
        view.type(R.id.et_amount, "50000")
        transfer.performClick()
        AppTest.idleFor(3000) { latestDialog() != null }
        assertEquals("Not enough free margin (9,750.00)", latestDialog())
        assertEquals(9_750.0, balance("1001"), 0.0)
    }

    @Test
    fun aPositionsAmountMovesWhenOpenedFromDeals() {
        val from = StandInServer.state.account("1001")!!
        // The position is added to the server's account before login, so the app sees it when the
        // transfer screen opens.
        from.positions += Position(1, 10, 1, 2.0, 1.085, "2026-01-01 10:00:00")
        val main = AppTest.login("demo", "demo123").get()
        // As DealsFragment's transfer action does for a position's open amount.
        main.mTransferMoneyFragment = TransferMoneyFragment.newInstance(10, "EURUSD", 2.0, "EURUSD, Buy")
        main.switchToTransfer()
        AppTest.idleFor(300)
        val view = main.screen().requireView()
        assertEquals("EURUSD, Buy", view.findViewById<TextView>(R.id.tv_position).text)
        // With a position given, the source account is fixed and the amount field starts at the
        // position's 2.0.
        assertFalse(view.findViewById<Spinner>(R.id.sp_from).isEnabled)
        assertEquals("2", view.findViewById<EditText>(R.id.et_amount).text.toString())

        view.type(R.id.et_amount, "3")
        view.findViewById<Button>(R.id.btn_transfer).performClick()
        // 3 is more than the position's 2, so the form refuses it and shows the transfer_max
        // error.
        assertEquals(main.getString(R.string.transfer_max, "2"), view.findViewById<EditText>(R.id.et_amount).error)
        view.type(R.id.et_amount, "0.5")
        view.findViewById<Button>(R.id.btn_transfer).performClick()
        // The field shows the rest once the app has the answer, after the server has moved the amount.
        AppTest.idleFor(5000) { view.findViewById<EditText>(R.id.et_amount).text.toString() == "1.5" }
        // 2.0 minus 0.5 leaves 1.5 on account 1001, and the 0.5 shows up as the single position on
        // account 1002.
        assertEquals(1.5, from.positions.single().amount, 0.0)
        assertEquals(0.5, StandInServer.state.account("1002")!!.positions.single().amount, 0.0)
        assertEquals("1.5", view.findViewById<EditText>(R.id.et_amount).text.toString())
    }

    @Test
    fun cashRequestsListAndAddWithTheFormsChecks() {
        val main = AppTest.login("full", "full123").get()
        main.choose("Cash request")
        AppTest.idleFor(3000) { main.rowTexts().isNotEmpty() }
        assertEquals(listOf("Nothing here yet."), main.rowTexts())

        // An empty form stays open with the amount error set, and no dialog appears.
        val empty = main.addRequest("", "")
        assertFalse(empty.isFinishing)
        assertEquals(main.getString(R.string.money_amount_error), empty.findViewById<EditText>(R.id.et_amount).error)
        // 50000 is more than this user's 20,000.00 free margin, so the server refuses it and the
        // form stays open.
        val tooMuch = main.addRequest("50000", "")
        assertEquals("Not enough free margin (20,000.00)", latestDialog())
        assertFalse(tooMuch.isFinishing)

        val form = main.addRequest("1500", "Cash at the desk")
        assertTrue(form.isFinishing)
        AppTest.idleFor(3000) { main.rowTexts().size == 1 && "1,500" in main.rowTexts()[0] }
        assertTrue(main.rowTexts()[0].endsWith("| Pending | 1,500.00 at Main branch | Cash at the desk | "))
        // The server stored exactly one cash request for account 5001, for 1500.
        assertEquals(listOf(1500.0), MoneyRoutes.requests("cash", "5001").map { it.amount })
    }

    @Test
    fun creditLoansListAndAddUpToTheUsersPercentage() {
        val main = AppTest.login("demo", "demo123").get()
        main.choose("Credit loan")
        AppTest.idleFor(3000) { main.rowTexts().any { "Working capital" in it } }
        assertTrue(main.rowTexts().single().endsWith("| Approved | 1,000.00 at Main branch | Working capital | Paid to your account"))

        // 20 % of the 10,000.00 balance.
        main.addRequest("2500", "")
        // 2500 is more than 20 % of 10,000.00, which is 2,000.00, so the request is refused. 2000
        // sits exactly at that limit and is accepted.
        assertEquals("A loan can be at most 2,000.00", latestDialog())
        assertTrue(main.addRequest("2000", "Car").isFinishing)
        AppTest.idleFor(3000) { main.rowTexts().size == 2 }
        assertTrue(main.rowTexts()[1].contains("| Pending | 2,000.00 at Main branch | Car |"))
    }

    @Test
    fun noLoanEntryWithoutALoanPercentage() {
        val main = AppTest.login("metals", "metals123").get()
        // The drawer has no loan entry at all for a user without a loan percentage.
        assertFalse("Credit loan" in main.entries())
    }

    @Test
    fun depositRequestsListAndAddAtABank() {
        val main = AppTest.login("demo", "demo123").get()
        main.choose("Deposit request")
        AppTest.idleFor(3000) { main.rowTexts().any { "4411" in it } }
        assertTrue(main.rowTexts().single().endsWith("| Rejected | 2,000.00 at City centre branch | Bank transfer ref 4411 | No transfer received"))
        assertTrue(main.addRequest("300", "Wire").isFinishing)
        AppTest.idleFor(3000) { main.rowTexts().size == 2 }
        assertTrue(main.rowTexts()[1].contains("| Pending | 300.00 at Main branch | Wire |"))
        // The new deposit request is the last one stored, and it carries placeId 1.
        assertEquals(1, MoneyRoutes.requests("deposits", "1001").last().placeId)
    }

    @Test
    fun depositAndWithdrawShowTheOnlineFormsOrTheBrowser() {
        // The login is given a third argument here, unlike the other tests.
        val main = AppTest.login("full", "full123", "ArkTrader Live").get()
        main.choose("Deposit")
        val deposit = main.screen() as DepositFragment
        // Both pages load into the fragment's WebView at the pages path, with the user's name and
        // the account id 5001 as query parameters.
        assertEquals("http://localhost:8780/pages/deposit?username=full&id=5001", shadowOf(deposit.view as WebView).lastLoadedUrl)
        main.choose("Withdraw")
        val withdraw = main.screen() as WithdrawFragment
        assertEquals("http://localhost:8780/pages/withdraw?username=full&id=5001", shadowOf(withdraw.view as WebView).lastLoadedUrl)
        assertEquals(main.getString(R.string.withdraw_fund), main.toolBarText?.text.toString())
    }
}
