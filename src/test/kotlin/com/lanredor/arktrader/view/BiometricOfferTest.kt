package com.lanredor.arktrader.view

import android.content.DialogInterface
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowToast
import host.DeviceKeyStore
import server.StandInServer
import java.security.Security

/**
 * L9: the first main screen after login offers biometric login when the device can authenticate.
 * Robolectric's BiometricManager reports a device with enrolled biometrics (as a phone with a
 * fingerprint would) unless told otherwise; the device's keystore is missing, so the test adds the stand-in (stubs/host).
 */
@RunWith(RobolectricTestRunner::class)
class BiometricOfferTest {
    companion object {
        @JvmStatic @BeforeClass fun start() {
            AppTest.startServer()
            Security.addProvider(DeviceKeyStore())
        }
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    private fun offer(main: MainActivity) = AppTest.dialog(main.getString(R.string.biometric_confirm_content))

    /** The offer's prefs are kept per app install: each test starts as a fresh install. */
    @Before fun freshInstall() = listOf("isFirstRun", "isBiometricEnabled").forEach(ATraderApp.prefs::remove)

    /** Yes opens the system's prompt with a cipher on the app's keystore key. */
    private fun yes(): MainActivity {
        val main = AppTest.login("demo", "demo123").get()
        AppTest.press(offer(main)!!, DialogInterface.BUTTON_POSITIVE)
        AppTest.idleFor(2000) { ShadowBiometricPrompt.getCurrentPrompt() != null }
        assertEquals(main.getString(R.string.biometric_prompt_title), ShadowBiometricPrompt.getCurrentPrompt()!!.title)
        assertTrue("biometric_ark_encryption_key" in DeviceKeyStore.keys)
        return main
    }

    /** (Robolectric's prompt hands back no CryptoObject, so the password a device encrypts is not stored here.) */
    @Test
    fun yesAndASuccessfulPromptTurnBiometricLoginOn() {
        yes()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        AppTest.idleFor(2000) { ATraderApp.prefs.pull("isBiometricEnabled", false) }
        assertTrue(ATraderApp.prefs.pull("isBiometricEnabled", false))
    }

    @Test
    fun aFailedPromptLeavesItOff() {
        yes()
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BIOMETRIC_ERROR_LOCKOUT, "Too many attempts")
        AppTest.idleFor(2000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Too many attempts", ShadowToast.getTextOfLatestToast())
        assertFalse(ATraderApp.prefs.pull("isBiometricEnabled", true))
    }

    @Test
    fun theOfferComesOnceAndNoLeavesItOff() {
        AppTest.press(offer(AppTest.login("demo", "demo123").get())!!, DialogInterface.BUTTON_NEGATIVE)
        assertFalse(ATraderApp.prefs.pull("isBiometricEnabled", false))
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppTest.idleFor(500)
        assertNull(offer(again))
    }

    @Test
    fun aDeviceThatCannotAuthenticateGetsNoOffer() {
        val biometrics: ShadowBiometricManager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java))
        biometrics.setCanAuthenticate(false)
        assertNull(offer(AppTest.login("demo", "demo123").get()))
        assertFalse(ATraderApp.prefs.pull("isFirstRun", true))
    }
}
