/*
 * Rewrites outgoing requests unless the current server is marked insecure. The URL's /v1/ becomes
 * /v2/, and for POST, PUT and DELETE the body is replaced with a JSON object. That object holds
 * the body encrypted under a fresh random key, plus that key encrypted with the public key. Other
 * methods keep their body and headers, and only the URL changes. Each call builds its own
 * APISecurityManager, so each request gets a new key.
 */
package com.lanredor.arktrader.data.api

import com.lanredor.arktrader.data.repository.ServersRepository
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import org.json.JSONObject

private const val aesIV = "d87/osFCD1IIZOm4"
private const val rsaPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0oHP8jOhMDkCQiTzgXfrIpOdivKDpqgynCvifG1TQfxFtWwN1K5CtTmbZwPkTvz3bbIeQPdulBuZIPW3Zps/KWllNMBm9XhP7+//06OBA8/erliMGwVDcYMVfAKP6wUy4485txYcg40fZVovP8mSz/FYjaUqG3GrXN8rGYa5/RfZHGZQKlmhHBLq6oVdcHViMC9VrRg85y14+tOIQTpsrdrG4YYkHUEzZQiP1BFQBgo+2xdTDRBKrYhlOJ6mcUCbEIe1heTW1zmKfpjopTon+/ObKjcjATo6KQC8RhD859RzU/7KVY1Vf+SOObX0mKTYBXA8ENgts+e/Vkg0s25DFQIDAQAB"

class MultipartInterceptor : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    val originalRequest = chain.request()
    val newRequestBuilder: Request.Builder = originalRequest.newBuilder()


    // Only an explicit false skips the rewrite, and a null isSecure falls through to encryption;
    // both constants must also be blank to skip.
    if (ServersRepository.currentServer.isSecure == false ||
        (aesIV.isBlank() && rsaPublicKey.isBlank())
    ){
      return chain.proceed(newRequestBuilder.build())
    }

    val strRequest = originalRequest.url.toString().replace("/v1/", "/v2/")

    when {
      //Don't set the params in the body for GET requests
      !(originalRequest.method == "POST" || originalRequest.method == "PUT" || originalRequest.method == "DELETE") -> {
        newRequestBuilder.url(strRequest)
        return chain.proceed(newRequestBuilder.headers(originalRequest.headers).build())
      }

    }

    val multiPartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
    var strOldBody = ""
    //Copy params in the body to the encrypted body
    val body = originalRequest.body
    // With no body, an empty string is what gets encrypted.
    if (body != null) {
      val buffer = Buffer()
      body.writeTo(buffer)
      strOldBody = buffer.readUtf8()

    }
    val oldBodyMap = Gson().fromJson<HashMap<String, Any>>(strOldBody, object : TypeToken<HashMap<String, Any>?>() {}.type)


    //Encrypt body
    val securityManager = APISecurityManager(
        aesIV               = aesIV,
        rsaPublicKey        = rsaPublicKey,
        isNumberOnlyRandomString = false,
    )

    // Both calls return an empty string instead of null when encryption fails.
    val encryptedData = securityManager.bodyEncryption(strOldBody)

    val encryptedKey = securityManager.keyEncryption()


    val jsonObject = JSONObject()

    jsonObject.put("key", encryptedKey)
    jsonObject.put("data", encryptedData)


    //Proceed with the new request
    val newRequest: Request =
        originalRequest.newBuilder()
        .url(strRequest)
        .method(originalRequest.method, jsonObject.toString().toRequestBody(null))
        .build()
    return chain.proceed(newRequest)
  }
}
