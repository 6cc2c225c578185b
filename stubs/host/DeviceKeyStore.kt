/*
 * Stand-in for the device's keystore (not part of the app): Robolectric has no AndroidKeyStore, which
 * CryptographyManager asks for (biometric login, L9/P12). AES keys are kept in memory by alias.
 * Added by the start's host (AppHost) and by the tests that use biometrics.
 */
package host

import android.security.keystore.KeyGenParameterSpec
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class DeviceKeyStore : Provider("AndroidKeyStore", "1.0", "device keystore") {
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", Generator::class.java.name)
    }

    /**
     * Keys sit only in this in-memory map, shared across the process and lost when it ends; the
     * Android keystore keeps them in secure device storage.
     */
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
        /**
         * Only the alias and key size are used: unlike the Android keystore, the key bytes here
         * can be exported, and user-authentication rules are not enforced.
         */
        override fun engineGenerateKey(): SecretKey =
            SecretKeySpec(ByteArray(spec.keySize / 8).also(SecureRandom()::nextBytes), "AES").also { keys[spec.keystoreAlias] = it }
    }
}
