package com.lanredor.arktrader.data.api

import com.google.gson.Gson
import com.lanredor.arktrader.data.model.response.BaseResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Enqueues a call: a 2xx answer goes to onBody, anything else to the callback's onFailure with
 * the server's message.
 */
fun <T> Call<T>.enqueueFor(callBack: RequestCallBack?, onBody: (T) -> Unit) {
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            if (response.isSuccessful && body != null) {
                try {
                    onBody(body)
                } catch (e: Exception) {
                    callBack?.onFailure(e)
                }
            } else {
                callBack?.onFailure(Throwable(errorMessage(response)))
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            callBack?.onFailure(t)
        }
    })
}

/** The message of an error answer's body, or the HTTP status. */
fun errorMessage(response: Response<*>): String {
    val text = response.errorBody()?.string().orEmpty()
    return runCatching { Gson().fromJson(text, BaseResponse::class.java).message }.getOrNull()
        ?.takeIf { it.isNotEmpty() } ?: "HTTP ${response.code()}"
}
