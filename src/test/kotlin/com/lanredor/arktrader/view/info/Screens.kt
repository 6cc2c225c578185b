package com.lanredor.arktrader.view.info

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.view.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** What the info screens' tests share: open a drawer entry, read the texts, follow a started screen. */
object Screens {

    fun views(v: View): List<View> =
        if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)

    /** The shown texts under root (laid out first, so lists have their rows). */
    fun texts(root: View): List<TextView> {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        return views(root).filterIsInstance<TextView>().filter { it.isShown }
    }

    fun Activity.texts(): List<TextView> = texts(window.decorView)

    /** The rows of the list with that id, as shown. */
    fun Activity.rows(listId: Int): List<String> {
        texts()
        return views(findViewById(listId)).filterIsInstance<TextView>().map { it.text.toString() }
    }

    /** Taps the shown text (in the latest dialog, or on the screen). */
    fun Activity.tap(text: String) {
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        listOfNotNull(dialog, window.decorView).flatMap(::texts).first { it.text.toString() == text }.performClick()
    }

    fun Activity.row(text: String): TextView = texts().first { it.text.toString().contains(text) }

    /** The screen this one started, created and resumed. */
    fun <T : Activity> Activity.started(type: Class<T>): T {
        val intent = shadowOf(this).nextStartedActivity
        require(intent.component?.className == type.name) { "started ${intent.component}" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
