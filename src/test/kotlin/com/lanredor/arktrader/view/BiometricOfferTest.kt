package com.lanredor.arktrader.view

import android.content.DialogInterface
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT
import android.security.keystore.KeyGenParameterSpec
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
import server.StandInServer
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * L9: the first main screen after login offers biometric login when the device can authenticate.
 * Robolectric's BiometricManager reports a device with enrolled biometrics (as a phone with a
 * fingerprint would) unless told otherwise; the device's keystore is missing, so the test adds one.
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

    /** The device's AndroidKeyStore, which Robolectric lacks: AES keys kept in memory by alias. */
    class DeviceKeyStore : Provider("AndroidKeyStore", "1.0", "device keystore") {
        init {
            put("KeyStore.AndroidKeyStore", Store::class.java.name)
            put("KeyGenerator.AES", Generator::class.java.name)
        }

        companion object { val keys = HashMap<String, SecretKey>() }

        class Store : KeyStoreSpi() {
            override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
            override fun engineLoad(param: KeyStore.LoadStoreParameter?) = Unit
            override fun engineLoad(stream: java.io.InputStream?, password: CharArray?) = Unit
            override fun engineContainsAlias(alias: String) = alias in keys
            override fun engineAliases(): java.util.Enumeration<String> = Collections.enumeration(keys.keys)
            override fun engineSize() = keys.size
            override fun engineIsKeyEntry(alias: String) = alias in keys
            override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
            override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
            override fun engineGetCertificate(alias: String): Certificate? = null
            override fun engineGetCreationDate(alias: String): java.util.Date? = null
            override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) = TODO()
            override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = TODO()
            override fun engineSetCertificateEntry(alias: String, cert: Certificate) = TODO()
            override fun engineIsCertificateEntry(alias: String) = false
            override fun engineGetCertificateAlias(cert: Certificate): String? = null
            override fun engineStore(stream: java.io.OutputStream?, password: CharArray?) = Unit
        }

        class Generator : KeyGeneratorSpi() {
            private lateinit var spec: KeyGenParameterSpec
            override fun engineInit(spec: AlgorithmParameterSpec, random: SecureRandom?) { this.spec = spec as KeyGenParameterSpec }
            override fun engineInit(random: SecureRandom?) = TODO()
            override fun engineInit(keysize: Int, random: SecureRandom?) = TODO()
            override fun engineGenerateKey(): SecretKey =
                SecretKeySpec(ByteArray(spec.keySize / 8).also(SecureRandom()::nextBytes), "AES").also { keys[spec.keystoreAlias] = it }
        }
    }
}
