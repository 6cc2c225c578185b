package com.lanredor.arktrader.data.api

import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class AESCrypto(key: String, iv: String) {
  private val secretKey = SecretKeySpec(key.toByteArray(), "AES")
  private val ivParameterSpec = IvParameterSpec(iv.toByteArray())

  /**
   * Returns ByteArray of the input data, encrypted using AES algorithm
   * @param data data to be encrypted whose type is ByteArray
   */
  private fun encrypt(data: ByteArray): ByteArray? {
    return performCrypto(data, Cipher.ENCRYPT_MODE)
  }

  /**
   * Returns ByteArray of the input data, decrypted using AES algorithm
   * @param data encrypted data whose type is ByteArray
   */
  private fun decrypt(data: ByteArray): ByteArray? {
    return performCrypto(data, Cipher.DECRYPT_MODE)
  }

  private fun performCrypto(data: ByteArray, cryptoMode: Int): ByteArray? {
    return try {
      val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
      cipher.init(cryptoMode, secretKey, ivParameterSpec)
      cipher.doFinal(data)
    } catch (exc: Exception) {
      null
    }
  }

  /**
   * Returns the encrypted input data, using AES algorithm
   * @param string The input data to be encrypted
   */
  fun encrypt(string: String): String? {
    val data = encrypt(string.toByteArray())
    return data?.let { Base64.getEncoder().encodeToString(data) }
  }

  /**
   * Returns the decrypted input data, using AES algorithm
   * @param string The data to be decrypted
   */
  fun decrypt(string: String): String? {
    val decoded = Base64.getDecoder().decode(string)
    return decrypt(decoded)?.let { String(it) }
  }
}
