/*
 * Robolectric tests of the eSouk catalogue and cart screens, driven through MainActivity after
 * logging in against StandInServer, which is started once for the class and stopped after it. Each
 * test logs in through full(), which also waits until the drawer offers eSouk and
 * SoukItemRepository holds the catalogue. rows() forces a layout so the RecyclerView has child
 * views to read, and screen() picks the one visible fragment. sheetRow() reaches the quote action
 * sheet by calling MainActivity's onStickyClick directly and reads a row from the dialog it opens.
 */
package com.lanredor.arktrader.view

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.AppTest.choose
import com.lanredor.arktrader.AppTest.entries
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.data.repository.SoukItemRepository
import com.lanredor.arktrader.data.repository.SymbolsRepository
import com.lanredor.arktrader.view.fragment.ESoukCartFragment
import com.lanredor.arktrader.view.fragment.ESoukFragment
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StandInServer

/** E1 eSouk catalogue and E2 cart, against the stand-in's catalogue and the account's cart. */
@RunWith(RobolectricTestRunner::class)
class ESoukTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }



    /**
     * single throws unless exactly one fragment is visible, so this only works once a screen
     * change has finished.
     */
    private fun MainActivity.screen() = supportFragmentManager.fragments.single { it.isVisible }

    /** The names of the visible souk screen's rows, as laid out. */
    private fun MainActivity.rows(): List<String> {
        window.decorView.apply {
            // Robolectric lays nothing out unless asked; measuring and laying out the decor view
            // at 1080x1920 makes the RecyclerView bind its visible rows, so childCount counts
            // laid-out rows rather than adapter items.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        }
        val list = screen().requireView().findViewById<RecyclerView>(R.id.rv_souk_items)
        // Children are read in index order, which is their on-screen order, and each row's name is
        // taken from tv_souk_name.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_souk_name).text.toString() }
    }

    /** Opens the quote action sheet of a symbol and returns its eSouk row. */
    private fun MainActivity.sheetRow(name: String, row: Int = R.id.llEsouk): View {
        // onStickyClick is private, so it is looked up by reflection and made accessible; the !!
        // fails the test if SymbolsRepository has no symbol of that name.
        MainActivity::class.java.getDeclaredMethod("onStickyClick", Symbol::class.java).apply { isAccessible = true }
            .invoke(this, SymbolsRepository.getSymbolByName(name)!!)
        AppTest.idleFor(200)
        // The sheet is shown as a dialog, so after 200 ms the latest dialog is taken to be it; the
        // default row is llEsouk, and llTrade is passed where the trade row is needed for
        // comparison.
        return ShadowDialog.getLatestDialog().findViewById(row)
    }

    /**
     * Waiting up to 5000 ms for both the drawer entry and a non-empty catalogue keeps the tests
     * from racing the catalogue fetch after login.
     */
    private fun full(): MainActivity = AppTest.login("full", "full123").get().also { main ->
        AppTest.idleFor(5000) { "eSouk" in main.entries() && SoukItemRepository.catalogueItems.isNotEmpty() }
    }

    @Test
    fun catalogueShowsTheItemsOfTheBaseScript() {
        val main = full()
        main.choose("eSouk")
        AppTest.idleFor(3000) { main.rows().size == 4 }
        assertEquals(listOf("Gold bar 10 g", "Gold coin 1 oz", "Silver bar 1 kg", "Silver coin 1 oz"), main.rows())

        // From a symbol's action sheet: only that symbol's items.
        main.choose("Quotes")
        main.sheetRow("XAUUSD").performClick()
        // Both conditions are needed: until the switch completes, rows() could still read the
        // previous screen, or the unfiltered list with four rows.
        AppTest.idleFor(2000) { main.screen() is ESoukFragment && main.rows().size == 2 }
        assertEquals(listOf("Gold bar 10 g", "Gold coin 1 oz"), main.rows())

        // Another screen forgets the symbol: the drawer's entry shows all items again.
        main.choose("Deals")
        main.choose("eSouk")
        AppTest.idleFor(2000) { main.rows().size == 4 }
        assertEquals(4, main.rows().size)
    }

    @Test
    fun sheetOffersTheSoukOnlyForSymbolsWithItemsWhenThePolicyEnablesIt() {
        val main = full()
        // A symbol with items: the eSouk rules hide nothing, so the row follows the trade row.
        assertEquals(main.sheetRow("XAGUSD", R.id.llTrade).visibility, main.sheetRow("XAGUSD").visibility)
        // EURUSD has no items in the catalogue, so its eSouk row must be hidden.
        assertEquals(View.GONE, main.sheetRow("EURUSD").visibility)

        // eSouq off for demo: no drawer entry and no sheet row, whatever the catalogue holds.
        val demo = AppTest.login("demo", "demo123").get()
        // Waiting for any drawer entries first keeps the absence check below from passing on a
        // drawer that has not been filled yet.
        AppTest.idleFor(3000) { demo.entries().isNotEmpty() }
        assertFalse("eSouk" in demo.entries())
        assertEquals(View.GONE, demo.sheetRow("XAUUSD").visibility)
    }

    @Test
    fun cartShowsTheAccountsItemsAndReturnsToTheCatalogue() {
        val main = full()
        main.choose("eSouk")
        // Both the repository and the toolbar badge must show the account's two cart items before
        // the cart is opened.
        AppTest.idleFor(3000) { SoukItemRepository.getCartItems().size == 2 && main.badge.number == 2 }
        assertEquals(2, main.badge.number)

        // The cart is opened as if its options-menu item had been tapped, using the menu
        // Robolectric holds for the activity.
        main.onOptionsItemSelected(shadowOf(main).optionsMenu.findItem(R.id.cart_item))
        AppTest.idleFor(2000) { main.screen() is ESoukCartFragment && main.rows().size == 2 }
        assertEquals(listOf("Gold bar 10 g", "Silver coin 1 oz"), main.rows())
        assertEquals("Cart", main.toolBarText!!.text.toString())
        val drawer = main.binding.slider.drawerLayout!!
        // While the cart is shown, the start drawer is locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START))

        // Back returns to the catalogue and frees the drawer.
        main.onBackPressed()
        AppTest.idleFor(1000) { main.screen() is ESoukFragment }
        assertTrue(main.screen() is ESoukFragment)
        // AppManager's isCartView flag must be cleared as well as the screen switched back.
        assertFalse(AppManager.getInstance().isCartView)
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START))
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))

        // So does the toolbar's arrow.
        main.onOptionsItemSelected(shadowOf(main).optionsMenu.findItem(R.id.cart_item))
        AppTest.idleFor(500) { main.screen() is ESoukCartFragment }
        (0 until main.binding.toolbar.childCount).map { main.binding.toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().first().performClick()
        AppTest.idleFor(1000) { main.screen() is ESoukFragment }
        assertTrue(main.screen() is ESoukFragment)
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START))
    }
}
