/*
 * Holds a random 16-character key made once per instance. bodyEncryption runs AESCrypto with that
 * key and the fixed IV, and keyEncryption runs RSACrypto with the public key over the same key.
 * Both outputs must come from one instance for the encrypted key to match the encrypted body.
 */
package com.lanredor.arktrader.data.api

import java.security.SecureRandom

class APISecurityManager(aesIV: String, private val rsaPublicKey: String,
                         isNumberOnlyRandomString: Boolean = false) {
  private var key: String
  private val iv       = aesIV
  private val randomStringLength = 16
  private val numbers  = "0123456789"
  private val alphabets= "ABCDEFGHIJKLMNOPQRSTUVWXYZ"

  init {
    key = generateRandomString(randomStringLength, isNumberOnlyRandomString)
  }
  /**
   * Generates a random string numberOfChars characters long
   */
  private fun generateRandomString(numberOfChars: Int,
                                   isNumberOnly: Boolean = false): String {
    // A numbers-only pool has 10 characters, otherwise 36, so the 16-character key is always 16
    // ASCII bytes.
    val poolOfChars = if (isNumberOnly) numbers else (alphabets + numbers)

    val random = SecureRandom()
    val sb = ArrayList<Char>(numberOfChars)
    for (i in 1..numberOfChars) {
      val randomIndex: Int = random.nextInt(poolOfChars.length)

      sb.add(poolOfChars[randomIndex])
    }
    return sb.joinToString("")

  }

  fun bodyEncryption(bodyString: String): String {
    return AESCrypto(key, iv).encrypt(bodyString) ?: ""

  }

  fun keyEncryption(): String {
    return RSACrypto(rsaPublicKey).encrypt(key) ?: ""

  }
}
