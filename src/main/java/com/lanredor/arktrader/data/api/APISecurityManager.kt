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
    var encryptedBodyString = ""
    encryptedBodyString = AESCrypto(key, iv).encrypt(bodyString) ?: ""

    return encryptedBodyString

  }

  fun keyEncryption(): String {
    var encryptedKeyString = ""
    encryptedKeyString = RSACrypto(rsaPublicKey).encrypt(key) ?: ""

    return encryptedKeyString

  }
}
