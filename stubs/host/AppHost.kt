/*
 * The start's host (not part of the app): runs the app the way its users do, under Robolectric
 * (the Android host here), against the trading-server stand-in and the local Redis, and takes typed
 * commands. Started by ./start; one command per line, the screen is printed after each:
 *   show | tap <id|text> | longtap <id|text> | type <id> <text> | pick <id> <item text>
 *   menu <id|title> | drawer <entry text> | account <saved account> | longaccount <saved account>
 *   js <method> <arg>, <arg>, ... | biometric ok|fail | back [times] | wait <ms> | quit
 * It plays the device's parts that Robolectric lacks: screens in Android's order, activity results,
 * a web page that reports it finished (the app's scripts to it are printed, `js` calls its interface)
 * the device's keystore (DeviceKeyStore), and its storage: the app's preferences stay beside its Realm
 * files in the working directory (target/host-run), so a new start is a phone's cold start with the same data.
 */
package host

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.Checkable
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.lanredor.arktrader.ShadowWorkManagerApplication
import com.lanredor.arktrader.view.MainActivity
import com.mikepenz.materialdrawer.model.AbstractDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.Nameable
import com.mikepenz.materialdrawer.widget.AccountHeaderView
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import java.io.File
import java.nio.file.Files
import java.security.Security
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppHost.Page::class, AppHost.Phone::class])
class AppHost {
    /** A screen on the stack; `request` is the intent that its opener waits on for a result. */
    private class Screen(val controller: ActivityController<out Activity>, val request: Intent?) {
        var started = false
        var stopped = false
        val activity get() = controller.get()
    }

    private val stack = ArrayList<Screen>()
    private val top get() = stack.last().activity
    private var toastsShown = 0

    @Test
    fun run() {
        Security.addProvider(DeviceKeyStore())
        StandInServer.start()
        idle(3000)
        launch(Robolectric.buildActivity(MainActivity::class.java), null)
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
            "tap" -> tap(find(arg), long = false)
            "longtap" -> tap(find(arg), long = true)
            // A finger held on the view for ms, lifted, or with "cancel" taken off as a cancelled gesture.
            "hold" -> arg.split(" ").let { p ->
                val v = find(p[0])
                v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
                idle(p.getOrElse(1) { "500" }.toLong())
                v.dispatchTouchEvent(MotionEvent.obtain(0, 0, if (p.getOrNull(2) == "cancel") MotionEvent.ACTION_CANCEL else MotionEvent.ACTION_UP, 1f, 1f, 0))
            }
            "type" -> arg.split(" ", limit = 2).let { (find(it[0]) as EditText).setText(it.getOrElse(1) { "" }) }
            "pick" -> arg.split(" ", limit = 2).let { p ->
                val spinner = find(p[0]) as Spinner
                val items = (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() }
                spinner.setSelection(items.indexOf(p[1]).takeIf { it >= 0 } ?: items.indexOfFirst { it.contains(p[1], true) })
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
            "account", "longaccount" -> tap(savedAccount(arg), long = cmd == "longaccount")
            "js" -> page(arg)
            "biometric" -> if (arg == "ok") ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
                else ShadowBiometricPrompt.authenticateCurrentSessionWithError(BIOMETRIC_ERROR_LOCKOUT, "Too many attempts")
            // Back goes to the showing dialog first, as on a phone.
            "back" -> repeat(arg.toIntOrNull() ?: 1) { dialogs().firstOrNull()?.onBackPressed() ?: top.onBackPressed(); idle(200) }
            else -> error("unknown command")
        }
    }

    /** A tap reaches the nearest clickable parent of the view; a row of a list (a list dialog's item) is clicked as an item. */
    private fun tap(view: View, long: Boolean) {
        var v: View? = view
        while (v != null && !(if (long) v.isLongClickable else v.isClickable)) {
            val parent = v.parent
            if (parent is AdapterView<*>) {
                val position = parent.getPositionForView(v)
                if (long) parent.onItemLongClickListener?.onItemLongClick(parent, v, position, parent.getItemIdAtPosition(position))
                else parent.performItemClick(v, position, parent.getItemIdAtPosition(position))
                return
            }
            v = parent as? View
        }
        (v ?: view).let { if (!it.isEnabled) error("disabled") else if (long) it.performLongClick() else it.performClick() }
    }

    /** The saved account's row in the drawer header's list, shown as a user opens it. */
    private fun savedAccount(name: String): View {
        val drawer = views(top.window.decorView).filterIsInstance<DrawerLayout>().first()
        drawer.openDrawer(GravityCompat.START)
        val header = views(top.window.decorView).filterIsInstance<AccountHeaderView>().first()
        if (!header.selectionListShown) header.performClick()
        idle(300)
        val list = views(top.window.decorView).filterIsInstance<MaterialDrawerSliderView>().first().recyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 1800)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .filter { row -> views(row).none { it is AccountHeaderView } }
            .firstOrNull { row -> views(row).any { it is TextView && it.text.toString().equals(name, true) } }
            ?: error("no saved account \"$name\"")
    }

    /** Calls the web page's interface as its script would: `js onChartDragged 1, EURUSD, 16/12/2026 21:00, 100`. */
    private fun page(arg: String) {
        val (name, rest) = arg.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        val args = if (rest.isBlank()) emptyList() else rest.split(",").map(String::trim)
        val (target, method) = Page.interfaces.reversed().firstNotNullOfOrNull { o ->
            o.javaClass.methods.firstOrNull { it.name == name && it.parameterCount == args.size }?.let { o to it }
        } ?: error("no page method $name with ${args.size} arguments")
        method.invoke(target, *method.parameterTypes.zip(args).map { (type, a) ->
            when (type) {
                Long::class.java, java.lang.Long::class.java -> a.toLong()
                Int::class.java, java.lang.Integer::class.java -> a.toInt()
                Double::class.java, java.lang.Double::class.java -> a.toDouble()
                Boolean::class.java, java.lang.Boolean::class.java -> a.toBoolean()
                else -> a
            }
        }.toTypedArray())
    }

    /** Opens a screen in Android's order: pause the current one, create/start/resume the new one, then stop the old one. */
    private fun launch(controller: ActivityController<out Activity>, request: Intent?) {
        val old = stack.lastOrNull()?.takeIf { it.started && !it.stopped }
        old?.controller?.pause()
        controller.create()
        val screen = Screen(controller, request)
        if (!controller.get().isFinishing) {
            controller.start().postCreate(null).resume().visible()
            screen.started = true
            old?.controller?.stop()?.also { old.stopped = true }
        } else old?.controller?.resume()
        stack += screen
    }

    /** Closes a finished screen: pause it, bring back the one below (with its result), then stop and destroy it. */
    private fun close(screen: Screen) {
        val wasTop = screen === stack.last()
        if (screen.started && !screen.stopped) screen.controller.pause()
        stack.remove(screen)
        if (wasTop && stack.isNotEmpty()) {
            val below = stack.last()
            if (below.stopped) below.controller.restart().also { below.stopped = false }
            screen.request?.let { shadowOf(below.activity).receiveResult(it, shadowOf(screen.activity).resultCode, shadowOf(screen.activity).resultIntent) }
            below.controller.resume()
        }
        if (screen.started && !screen.stopped) screen.controller.stop()
        runCatching { screen.controller.destroy() }
    }

    /** Runs the app for ms, following the screens it opens and closes. */
    private fun settle(ms: Long) {
        idle(ms)
        repeat(5) {
            if (stack.isEmpty()) error("the app closed")
            val requests = generateSequence { shadowOf(top).nextStartedActivityForResult }.filter { it.requestCode >= 0 }.map { it.intent }.toList()
            generateSequence { shadowOf(top).nextStartedActivity }.toList().reversed().forEach { intent ->
                val screen = intent.component?.className?.takeIf { it.startsWith("com.lanredor.") }
                if (screen == null) println("started outside the app: ${outside(intent)}")
                else launch(Robolectric.buildActivity(Class.forName(screen) as Class<Activity>, intent), requests.firstOrNull { it === intent })
            }
            stack.filter { it.activity.isFinishing }.forEach(::close)
            idle(200)
        }
        if (stack.isEmpty()) error("the app closed")
    }

    private fun outside(intent: Intent): String = (listOfNotNull(intent.action, intent.dataString) +
        intent.extras?.keySet().orEmpty().map { "$it=${intent.extras?.get(it).let { v -> (v as? Array<*>)?.contentToString() ?: v }}" }).joinToString(" ")

    private fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            // The app's clock follows the real one, so delayed posts (price batches, timers) run.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    /** The showing dialogs, latest first: a progress dialog does not hide the alert under it. */
    private fun dialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing && owner(it.context).let { a -> a == null || a === top } }.reversed()

    private fun owner(context: Context): Activity? = context as? Activity ?: (context as? ContextWrapper)?.baseContext?.let(::owner)

    private fun roots(): List<View> = dialogs().mapNotNull { it.window?.decorView } + top.window.decorView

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
        val out = StringBuilder("== ${top.javaClass.simpleName}${if (dialogs().isNotEmpty()) " + ${dialogs().size} dialog(s)" else ""}\n")
        roots().forEach { root ->
            if (root !== top.window.decorView) out.append("  -- dialog\n")
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
            views(root).filter(::shown).forEach { v ->
                val id = idName(v.id)
                val text = (v as? TextView)?.text?.toString().orEmpty()
                val own = v.id != View.NO_ID && runCatching { top.resources.getResourcePackageName(v.id) == top.packageName }.getOrDefault(false)
                if (own || text.isNotEmpty()) out.append("  ${if (id.isEmpty()) "" else "[$id] "}${v.javaClass.simpleName}${if (text.isEmpty()) "" else " \"$text\""}${if ((v as? Checkable)?.isChecked == true) " (checked)" else ""}${if (v.isClickable && !v.isEnabled) " (disabled)" else ""}\n")
                (v as? TextView)?.error?.let { out.append("    error: $it\n") }
                (v as? Spinner)?.adapter?.let { a -> out.append("    items: ${(0 until a.count).joinToString(" | ") { a.getItem(it).toString() }}\n") }
                (v as? WebView)?.let { out.append("    page: ${(shadowOf(it) as Page).page}\n") }
            }
        }
        val toasts = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
        toasts.drop(toastsShown).forEach { out.append("  toast: ${ReflectionHelpers.getField<String>(shadowOf(it), "text")}\n") }
        toastsShown = toasts.size
        Page.scripts.groupBy { it.substringBefore("(") }.forEach { (_, calls) ->
            out.append("  script: ${calls.last().take(160)}${if (calls.size > 1) " (x${calls.size})" else ""}\n")
        }
        Page.scripts.clear()
        ShadowBiometricPrompt.getCurrentPrompt()?.let { out.append("  biometric prompt: ${it.title}\n") }
        return out.toString()
    }

    /** The app's preferences directory is a link to target/host-run/shared_prefs, made before the app starts. */
    @Implements(Application::class)
    class Phone : ShadowWorkManagerApplication() {
        @RealObject private lateinit var app: Application

        @Implementation
        override fun onCreate() {
            val prefs = File(app.dataDir, "shared_prefs").apply { deleteRecursively() }
            Files.createSymbolicLink(prefs.toPath(), File("shared_prefs").absoluteFile.apply { mkdirs() }.toPath())
            super.onCreate()
        }
    }

    /** The web page's plain part: a loaded page reports it finished; the app's scripts and interfaces are kept for the host. */
    @Implements(WebView::class)
    class Page : ShadowWebView() {
        companion object {
            val scripts = ArrayList<String>()
            val interfaces = ArrayList<Any>()
        }

        @RealObject private lateinit var web: WebView
        var page: String? = null

        @Implementation
        override fun loadUrl(url: String) {
            super.loadUrl(url)
            if (url.startsWith("javascript:")) { scripts += url.removePrefix("javascript:"); return }
            page = url
            Handler(Looper.getMainLooper()).post { webViewClient?.onPageFinished(web, url) }
        }

        @Implementation
        override fun addJavascriptInterface(obj: Any, name: String) {
            super.addJavascriptInterface(obj, name)
            interfaces += obj
        }
    }
}
