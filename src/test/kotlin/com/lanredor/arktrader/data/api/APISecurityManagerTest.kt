/*
 * Checks the body encryption of the API's security layer. APISecurityManager encrypts a body under
 * an AES key and returns that key RSA-encrypted under the given public key, so the private half
 * recovers the key and then the body. AES decryption under a different key gives null rather than
 * text.
 */
package com.lanredor.arktrader.data.api

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher

class APISecurityManagerTest {
    private val iv = "d87/osFCD1IIZOm4"
    private val body = """{"amount":1.5,"comment":"test","ticketId":42}"""

    @Test
    fun encryptedBodyComesBackWithTheRsaEncryptedKey() {
        val seed = SecureRandom.getInstance("SHA1PRNG").apply { setSeed(7L) }
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048, seed) }.generateKeyPair()
        val manager = APISecurityManager(iv, Base64.getEncoder().encodeToString(pair.public.encoded))

        val data = manager.bodyEncryption(body)
        val rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, pair.private) }
        // keyEncryption's result is Base64 RSA/PKCS1 ciphertext; decrypting it gives the AES key
        // text that bodyEncryption used.
        val key = String(rsa.doFinal(Base64.getDecoder().decode(manager.keyEncryption())))

        assertEquals(16, key.length)
        assertEquals(body, AESCrypto(key, iv).decrypt(data))
    }

    @Test
    fun decryptingWithAWrongKeyGivesNull() {
        val data = AESCrypto("ABCDEFGHIJ012345", iv).encrypt(body)!!
        assertNull(AESCrypto("ZYXWVUTSRQ987654", iv).decrypt(data))
    }
}
