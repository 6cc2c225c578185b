package com.lanredor.arktrader

import android.widget.Button
import android.widget.EditText
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.view.LoginActivity
import com.lanredor.arktrader.view.MainActivity
import com.mikepenz.materialdrawer.model.interfaces.Nameable
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import server.StandInServer
import java.io.File

/**
 * Helpers of the tests that run the app against the server stand-in (port 8780, the app's
 * server-list setting) and the local Redis.
 */
object AppTest {
    /** The app's Realm file lives in the working directory: each test class starts without it. */
    fun clearRealm() {
        File(".").listFiles { f -> f.name.startsWith("default.realm") }?.forEach { it.deleteRecursively() }
    }

    fun startServer() {
        clearRealm()
        StandInServer.start()
    }

    /** Runs the main looper while the network and the feed work, until done() or ms pass. */
    fun idleFor(ms: Long, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper()
    }

    /** The showing alert dialog with that message, or null. */
    fun dialog(message: String): android.app.AlertDialog? =
        org.robolectric.shadows.ShadowDialog.getShownDialogs().filterIsInstance<android.app.AlertDialog>()
            .lastOrNull { it.isShowing && shadowOf(it).message?.toString() == message }

    /** Presses a dialog's button (BUTTON_POSITIVE, ...) and lets the dialog act on it. */
    fun press(dialog: android.app.AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** The class of the next screen the activity opened, passing over the system's permission requests. */
    fun nextScreen(activity: android.app.Activity): String? =
        generateSequence { shadowOf(activity).nextStartedActivity }.firstNotNullOfOrNull { it.component?.className }

    /**
     * Logs in through the login screen as a user does and opens the main screen it leads to
     * (created, started and resumed), once the account's symbols are shown.
     */
    /** Opens a drawer entry by the name it shows, as a tap on it does. */
    fun MainActivity.choose(name: String, ms: Long = 300) {
        binding.slider.setSelection(binding.slider.itemAdapter.adapterItems.first { (it as Nameable).name?.getText(this) == name }.identifier, true)
        idleFor(ms)
    }

    /** The drawer's entries, by the names they show. */
    fun MainActivity.entries() = binding.slider.itemAdapter.adapterItems.map { (it as Nameable).name?.getText(this) }

    /** The drawer's entries shown as selected. */
    fun MainActivity.highlighted() = binding.slider.selectExtension.selectedItems.map { (it as Nameable).name?.getText(this) }

    fun login(user: String, password: String, server: String = "ArkTrader Demo"): ActivityController<MainActivity> {
        idleFor(5000) { AppManager.getInstance().serversFetched }
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idleFor(2000)
        val spinner = login.findViewById<android.widget.Spinner>(R.id.sp_server)
        spinner.setSelection((0 until spinner.adapter.count).first { spinner.adapter.getItem(it) == server })
        login.findViewById<EditText>(R.id.et_username).setText(user)
        login.findViewById<EditText>(R.id.et_password).setText(password)
        login.findViewById<Button>(R.id.btn_login).performClick()
        idleFor(8000) { shadowOf(login).peekNextStartedActivity() != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(login).nextStartedActivity).setup()
        idleFor(3000)
        return main
    }
}
