package com.lanredor.arktrader.view

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.R
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/*
 * What the quotes tests read off the screens: the quotes list's rows, the action sheet, and the
 * views of a laid-out window.
 */

fun viewsOf(v: View): List<View> =
    if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { viewsOf(v.getChildAt(it)) } else listOf(v)

/** Lays the window out as a phone screen would, so lists bind their rows. */
fun View.laidOut(): View = apply {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
}

class QuoteRow(val view: View) {
    val name get() = view.findViewById<TextView>(R.id.tv_quote_name).text.toString()
    val bid get() = view.findViewById<TextView>(R.id.tv_quote_bid).text.toString()
    val ask get() = view.findViewById<TextView>(R.id.tv_quote_ask).text.toString()
    val bidColor get() = view.findViewById<TextView>(R.id.tv_quote_bid).currentTextColor
    val check: CheckBox get() = view.findViewById(R.id.cb_quote)
}

/** The rows of the quotes list as shown. */
fun MainActivity.quoteRows(): List<QuoteRow> {
    window.decorView.laidOut()
    val list = findViewById<RecyclerView>(R.id.rv_quotes)
    return (0 until list.childCount).map { QuoteRow(list.getChildAt(it)) }
}

fun MainActivity.quoteNames(): List<String> = quoteRows().map { it.name }

/** The shown texts of a window. */
fun Activity.screenTexts(): List<String> =
    viewsOf(window.decorView.laidOut()).filter { it.isShown }.mapNotNull { (it as? TextView)?.text?.toString() }

/** The quote action sheet on screen, if any. */
fun quoteSheet(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

fun Dialog.sheetRow(id: Int): View = window!!.decorView.findViewById(id)

fun Dialog.sheetRows(): List<String> = listOf(
    R.id.llTrade to "trade", R.id.llWatchlist to "watchlist", R.id.llDetails to "details",
    R.id.llAlert to "alert", R.id.llEsouk to "esouk", R.id.llChart to "chart",
).filter { (id, _) -> sheetRow(id).visibility == View.VISIBLE }.map { it.second }

/** Chooses a toolbar item of the main screen as a tap on it does. */
fun MainActivity.chooseMenu(id: Int) {
    onOptionsItemSelected(shadowOf(this).optionsMenu.findItem(id))
}

/**
 * Waits as AppTest.idleFor does while moving the main looper's clock on, so that the feed's
 * delayed flushes to the observers run with a screen opened over the main one.
 */
fun idleLive(ms: Long, done: () -> Boolean) =
    AppTest.idleFor(ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }
