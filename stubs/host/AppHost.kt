/*
 * The start's host (not part of the app): runs the app the way its users do, under Robolectric
 * (the Android host here), against the trading-server stand-in and the local Redis, and takes typed
 * commands. Started by ./start; one command per line, the screen is printed after each:
 *   show | tap <id|text> | longtap <id|text> | type <id> <text> | pick <id> <item text>
 *   menu <id|title> | drawer <entry text> | back | wait <ms> | quit
 */
package host

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.lanredor.arktrader.view.MainActivity
import com.mikepenz.materialdrawer.model.AbstractDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.Nameable
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
class AppHost {
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val top get() = stack.last().get()

    @Test
    fun run() {
        StandInServer.start()
        idle(3000)
        launch(Robolectric.buildActivity(MainActivity::class.java))
        settle(1500)
        print(screen())
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> ")
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty()) continue
            val (cmd, arg) = line.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            if (cmd == "quit") break
            val result = runCatching { command(cmd, arg) }.exceptionOrNull()?.let { "error: ${it.message ?: it}" }
            settle(if (cmd == "wait") arg.toLongOrNull() ?: 1000 else 1500)
            result?.let(::println)
            print(screen())
        }
        StandInServer.stop()
    }

    private fun command(cmd: String, arg: String) {
        when (cmd) {
            "show", "wait" -> Unit
            "tap" -> find(arg).performClick()
            "longtap" -> find(arg).performLongClick()
            "type" -> arg.split(" ", limit = 2).let { (find(it[0]) as EditText).setText(it.getOrElse(1) { "" }) }
            "pick" -> arg.split(" ", limit = 2).let { p ->
                val spinner = find(p[0]) as Spinner
                val index = (0 until spinner.adapter.count).first { spinner.adapter.getItem(it).toString() == p[1] }
                spinner.setSelection(index)
            }
            "menu" -> {
                val menu = shadowOf(top).optionsMenu ?: error("no menu")
                val item = (0 until menu.size()).map { menu.getItem(it) }
                    .first { it.title.toString().equals(arg, true) || idName(it.itemId) == arg }
                top.onOptionsItemSelected(item)
            }
            "drawer" -> {
                val slider = views(top.window.decorView).filterIsInstance<MaterialDrawerSliderView>().first()
                val item = slider.itemAdapter.adapterItems.first {
                    (it as? Nameable)?.name?.getText(top)?.toString().equals(arg, true)
                }
                slider.setSelection((item as AbstractDrawerItem<*, *>).identifier, true)
            }
            "back" -> top.onBackPressed()
            else -> error("unknown command")
        }
    }

    private fun launch(controller: ActivityController<out Activity>) {
        stack.lastOrNull()?.takeIf { !it.get().isFinishing }?.pause()?.stop()
        controller.create()
        if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
        stack += controller
    }

    /** Runs the app for ms, following the screens it opens and closes. */
    private fun settle(ms: Long) {
        idle(ms)
        repeat(5) {
            stack.toList().forEach { c ->
                val intent = shadowOf(c.get()).nextStartedActivity
                val screen = intent?.component?.className?.takeIf { it.startsWith("com.lanredor.") }
                if (screen != null) launch(Robolectric.buildActivity(Class.forName(screen) as Class<Activity>, intent))
            }
            val wasTop = stack.lastOrNull()
            stack.filter { it.get().isFinishing }.forEach { c ->
                runCatching { c.pause().stop().destroy() }
                stack.remove(c)
            }
            if (stack.isNotEmpty() && stack.last() !== wasTop) stack.last().restart().resume()
            idle(200)
        }
        if (stack.isEmpty()) error("the app closed")
    }

    private fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            // The app's clock follows the real one, so delayed posts (price batches, timers) run.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun roots(): List<View> = listOfNotNull(dialog()?.window?.decorView, top.window.decorView)

    private fun views(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)

    private fun shown(v: View): Boolean = v.isShown

    private fun idName(id: Int): String = if (id == View.NO_ID) "" else runCatching { top.resources.getResourceEntryName(id) }.getOrDefault("")

    private fun find(key: String): View = roots().flatMap(::views).filter(::shown).let { all ->
        all.firstOrNull { idName(it.id) == key }
            ?: all.firstOrNull { it is TextView && it.text.toString().equals(key, true) }
            ?: all.firstOrNull { it is TextView && it.text.toString().contains(key, true) }
            ?: error("no view \"$key\"")
    }

    private fun screen(): String {
        val out = StringBuilder("== ${top.javaClass.simpleName}${if (dialog() != null) " + dialog" else ""}\n")
        roots().forEach { root ->
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
            views(root).filter(::shown).forEach { v ->
                val id = idName(v.id)
                val text = (v as? TextView)?.text?.toString().orEmpty()
                val own = v.id != View.NO_ID && runCatching { top.resources.getResourcePackageName(v.id) == top.packageName }.getOrDefault(false)
                if (own || text.isNotEmpty()) out.append("  ${if (id.isEmpty()) "" else "[$id] "}${v.javaClass.simpleName}${if (text.isEmpty()) "" else " \"$text\""}\n")
            }
        }
        return out.toString()
    }
}
