/*
 * Produces an AES-GCM cipher over a 256-bit keystore key that is created on first use. It encrypts
 * a UTF-8 string into ciphertext plus IV and saves that pair as JSON in shared preferences. Calls
 * go in order: get the initialized cipher, then encryptData, then persist. The key demands user
 * authentication, so doFinal succeeds only after the user has authenticated for that cipher.
 */
package com.lanredor.arktrader.utils

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.google.gson.Gson
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * Encrypts with an AES key kept in the Android keystore that needs biometric authentication.
 */
class CryptographyManager {
    /**
     * Provider name of the Android keystore, used both to open the store and to generate keys in
     * it.
     */
    private val keyStore = "AndroidKeyStore"

    /**
     * A GCM cipher cannot encrypt twice with the same IV, so call this anew before each
     * encryptData.
     */
    fun getInitializedCipherForEncryption(keyName: String): Cipher {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateSecretKey(keyName))
        return cipher
    }

    fun encryptData(plaintext: String, cipher: Cipher): CiphertextWrapper {
        val ciphertext = cipher.doFinal(plaintext.toByteArray(Charsets.UTF_8))
        // GCM picks a fresh random IV at init, and decryption needs that same IV with the key, so
        // it is kept next to the ciphertext.
        return CiphertextWrapper(ciphertext, cipher.iv)
    }

    fun persistCiphertextWrapperToSharedPrefs(
        ciphertextWrapper: CiphertextWrapper, context: Context, filename: String, mode: Int, prefKey: String
    ) {
        // apply writes asynchronously; Gson stores both byte arrays as JSON arrays of numbers.
        context.getSharedPreferences(filename, mode).edit()
            .putString(prefKey, Gson().toJson(ciphertextWrapper)).apply()
    }

    private fun getOrCreateSecretKey(keyName: String): SecretKey {
        // load(null) is required before the AndroidKeyStore can be queried. An existing key under
        // keyName is reused, so earlier ciphertexts stay decryptable.
        val store = KeyStore.getInstance(keyStore).apply { load(null) }
        (store.getKey(keyName, null) as SecretKey?)?.let { return it }
        // No padding matches GCM. With no validity duration set, the key needs authentication for
        // every operation.
        val spec = KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .setUserAuthenticationRequired(true)
            .build()
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, keyStore)
        generator.init(spec)
        return generator.generateKey()
    }
}

/**
 * Both arrays are needed together to decrypt, which is why they travel and persist as one object.
 */
class CiphertextWrapper(val ciphertext: ByteArray, val initializationVector: ByteArray)
