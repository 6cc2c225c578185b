package com.lanredor.arktrader.data.api

import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher

class RSACrypto(publicKey: String) {
  private val key = KeyFactory.getInstance("RSA")
      .generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)))

  /**
   * Returns the input encrypted with the RSA public key, Base64-encoded, or null on failure
   * @param string The input data to be encrypted
   */
  fun encrypt(string: String): String? {
    return try {
      val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
      cipher.init(Cipher.ENCRYPT_MODE, key)
      Base64.getEncoder().encodeToString(cipher.doFinal(string.toByteArray()))
    } catch (exc: Exception) {
      null
    }
  }
}
