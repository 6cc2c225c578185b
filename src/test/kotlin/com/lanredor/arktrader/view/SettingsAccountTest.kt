/*
 * Checks the settings that change the user's record in StandInServer: the password, deleting the
 * user, two-factor login, the profile row and the biometric row. Each test opens settings through
 * SettingsTest's openSettings as its own user and finds views with that class's view helper.
 * Results are read from three places: the latest AlertDialog's message, started intents built into
 * activities, and StandInServer.state, which shows what the server stored.
 * ServersRepository.currentServer and publicSettings are shared objects, so a test that changes
 * them affects what the later tests in the class see.
 */
package com.lanredor.arktrader.view

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.AppTest.choose
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.view.SettingsTest.Companion.openSettings
import com.lanredor.arktrader.view.SettingsTest.Companion.view
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowToast
import server.SettingsRoutes
import server.StandInServer

/** P7-P10, P12: the settings that act on the user's record in the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsAccountTest {
    companion object {
        /**
         * The server and its users persist across this class's tests; each test uses a different
         * user so the records it changes do not overlap.
         */
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    /**
     * The cast throws when no alert dialog has been shown, so callers wait for a dialog first.
     */
    private fun latest(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    private fun message() = shadowOf(latest()).message.toString()

    @Test
    fun changePasswordOnTheNativeScreen() {
        val main = openSettings("full", "full123").get()
        main.view<View>(R.id.btnChangePassword).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ChangePasswordActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(ChangePasswordActivity::class.java, intent).setup().get()
        // Fills the three fields, submits, and waits until the screen finishes or a dialog is
        // showing.
        fun submit(old: String, new: String, confirm: String) {
            screen.findViewById<EditText>(R.id.et_old_password).setText(old)
            screen.findViewById<EditText>(R.id.et_new_password).setText(new)
            screen.findViewById<EditText>(R.id.et_confirm_password).setText(confirm)
            screen.findViewById<View>(R.id.btn_change_password).performClick()
            AppTest.idleFor(3000) { screen.isFinishing || ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        }
        // An empty current password gives the required-password error.
        submit("", "secret99", "secret99")
        assertEquals(screen.getString(R.string.error_req_Password), message())
        submit("full123", "secret99", "secret98")
        assertEquals(screen.getString(R.string.passwords_do_not_match), message())
        // Dismissed so that submit's wait cannot end on this dialog still showing, which makes the
        // next message come from a new dialog.
        latest().dismiss()
        submit("wrong1", "secret99", "secret99")
        // A wrong current password gets the server's own message text.
        assertEquals("The current password is wrong", message())
        latest().dismiss()
        submit("full123", "abc", "abc")
        // Three characters fail the server's six-character minimum.
        assertEquals("The new password must have at least 6 characters", message())
        latest().dismiss()
        // Only a valid change finishes the screen, and the record in StandInServer then holds the
        // new password.
        submit("full123", "secret99", "secret99")
        assertTrue(screen.isFinishing)
        assertEquals(screen.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast())
        assertEquals("secret99", StandInServer.state.user("full")!!.password)
    }

    /** The server record's external change-password page: in the browser, or in the app's page screen. */
    @Test
    fun changePasswordOnTheServersPage() {
        val main = openSettings("metals", "metals123").get()
        val page = "localhost:${StandInServer.port}/pages/password/"
        val expected = "http://localhost:${StandInServer.port}/pages/password?username=metals&id=6001"
        ServersRepository.currentServer.externalChangePW = page
        ServersRepository.currentServer.isExternalChangePW = true
        main.view<View>(R.id.btnChangePassword).performClick()
        val browser = shadowOf(main).nextStartedActivity
        // With isExternalChangePW set, the page opens in an outside browser through ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(expected, browser.dataString)
        // Now the page has a scheme and the flag is off: the same expected URL must load in the
        // app's own web screen, so the scheme is not added twice.
        ServersRepository.currentServer.externalChangePW = "http://$page"
        ServersRepository.currentServer.isExternalChangePW = false
        main.view<View>(R.id.btnChangePassword).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(RegisterRealActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(RegisterRealActivity::class.java, intent).setup().get()
        assertEquals(main.getString(R.string.change_password), screen.title)
        // The WebView is the first child of the content root.
        val web = (screen.findViewById<View>(android.R.id.content) as android.view.ViewGroup).getChildAt(0) as WebView
        assertEquals(expected, shadowOf(web).lastLoadedUrl)
        // currentServer is shared, so the page is cleared for the later tests in the class.
        ServersRepository.currentServer.externalChangePW = ""
    }

    @Test
    fun deleteMyUserAsksForThePassword() {
        val main = openSettings("demo", "demo123").get()
        assertEquals(View.VISIBLE, main.view<View>(R.id.llDeleteProfile).visibility)
        main.view<View>(R.id.btnDeleteMyUser).performClick()
        val dialog = latest()
        val password = dialog.findViewById<EditText>(R.id.etPassword)
        dialog.findViewById<View>(R.id.btnVerify).performClick()
        assertEquals(main.getString(R.string.error_req_Password), message())
        password.setText("wrong1")
        dialog.findViewById<View>(R.id.btnVerify).performClick()
        // Waits for a dialog that is a different object and has a message other than the
        // required-password error, so the server's answer to the wrong password has arrived.
        AppTest.idleFor(3000) { latest() !== dialog && message() != main.getString(R.string.error_req_Password) }
        assertEquals("The password is wrong", message())
        // The wrong password leaves the user in place.
        assertNotNull(StandInServer.state.user("demo"))
        password.setText("demo123")
        dialog.findViewById<View>(R.id.btnVerify).performClick()
        // The correct password deletes the record and sends the app to LoginActivity.
        AppTest.idleFor(3000) { shadowOf(main).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
        assertNull(StandInServer.state.user("demo"))
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun twoFactorAuthenticationOnAndOff() {
        val main = openSettings("metals", "metals123").get()
        val box = main.view<CheckBox>(R.id.chb2fa)
        assertFalse(box.isChecked)
        box.performClick()
        // Ticking the box shows the setup dialog only once its security-code field exists, hence
        // the wait.
        AppTest.idleFor(3000) { ShadowAlertDialog.getLatestAlertDialog()?.findViewById<View>(R.id.tvSecurityCode) != null }
        val setup = latest()
        val secret = setup.findViewById<TextView>(R.id.tvSecurityCode).text.toString()
        // The test expects a 32-character secret and a QR image generated from it.
        assertEquals(32, secret.length)
        assertNotNull(setup.findViewById<ImageView>(R.id.imgQrCode).drawable)
        setup.findViewById<View>(R.id.btnCopy).performClick()
        val clip = (main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(secret, clip.getItemAt(0).text.toString())
        assertEquals(main.getString(R.string.code_copied), ShadowToast.getTextOfLatestToast())
        // No code; then a wrong one.
        setup.findViewById<View>(R.id.btnVerify).performClick()
        // Verify with no code shows the empty-code message and does not call the server.
        assertEquals(main.getString(R.string.enter_empty_code), message())
        // Builds the codes that SettingsRoutes.totp gives for one 30-second step back through two
        // steps ahead. It then picks the first of 000000, 111111 and so on that is not among them,
        // so the wrong code stays wrong even if a step boundary passes during the test.
        val step = System.currentTimeMillis() / 30_000
        val valid = (-1L..2L).map { SettingsRoutes.totp(secret, step + it) }
        setup.findViewById<EditText>(R.id.etCode).setText((0..9).map { "$it$it$it$it$it$it" }.first { it !in valid })
        setup.findViewById<View>(R.id.btnVerify).performClick()
        AppTest.idleFor(3000) { message() == "Invalid code" }
        assertEquals("Invalid code", message())
        // The rejected code leaves two-factor login off on the server.
        assertFalse(StandInServer.state.user("metals")!!.twoFactor)
        // The code the authenticator app shows now.
        setup.findViewById<EditText>(R.id.etCode).setText(SettingsRoutes.totp(secret, System.currentTimeMillis() / 30_000))
        setup.findViewById<View>(R.id.btnVerify).performClick()
        AppTest.idleFor(3000) { StandInServer.state.user("metals")!!.twoFactor && !setup.isShowing }
        assertTrue(StandInServer.state.user("metals")!!.twoFactor)
        // The app's own flag, the closed dialog and the ticked box must all follow the server's
        // change.
        assertTrue(AppManager.getInstance().twoFactorAuthenticationEnabled)
        assertFalse(setup.isShowing)
        assertTrue(box.isChecked)
        // Turning it off asks first.
        box.performClick()
        // Unticking first asks for confirmation; only the positive button turns two-factor login
        // off.
        assertEquals(main.getString(R.string.disable_twofa_confirm), message())
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppTest.idleFor(3000) { !StandInServer.state.user("metals")!!.twoFactor && !box.isChecked }
        assertFalse(StandInServer.state.user("metals")!!.twoFactor)
        assertFalse(box.isChecked)
    }

    /** P8: the profile row follows the public setting enableEditProfile and opens the user's profile. */
    @Test
    fun profileOpensWhenThePublicSettingAllowsIt() {
        val main = openSettings("metals", "metals123").get()
        assertEquals(View.VISIBLE, main.view<View>(R.id.llProfile).visibility)
        main.view<View>(R.id.llProfile).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        val text = screen.findViewById<TextView>(R.id.tv_screen_title)
        // The profile title fills in after loading, so the wait looks for the account login before
        // checking the name.
        AppTest.idleFor(3000) { "ARK-6001" in text.text }
        assertTrue(text.text.toString(), text.text.contains("metals") && text.text.contains("ARK-6001"))
        @Suppress("UNCHECKED_CAST")
        (StandInServer.state.publicSettings as MutableMap<String, String>)["enableEditProfile"] = "false"
        val again = openSettings("metals", "metals123").get()
        AppTest.idleFor(1000)
        assertEquals(View.GONE, again.view<View>(R.id.llProfile).visibility)
    }

    /** P12: the biometric row is offered only when the device has strong biometrics. */
    @Test
    fun biometricLoginFollowsTheDevice() {
        // The shadow of the system BiometricManager lets the test set what the device reports.
        val device = Shadow.extract<ShadowBiometricManager>(ATraderApp.appContext.getSystemService(BiometricManager::class.java))
        device.setCanAuthenticate(false)
        val controller = openSettings("metals", "metals123")
        assertEquals(View.GONE, controller.get().view<View>(R.id.clFingerPrinter).visibility)
        device.setCanAuthenticate(true)
        device.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        // Recreating the activity makes the settings screen read the device again; Settings is
        // then chosen again before the row is checked.
        controller.recreate()
        controller.get().choose("Settings")
        assertEquals(View.VISIBLE, controller.get().view<View>(R.id.clFingerPrinter).visibility)
    }
}
