package com.lanredor.arktrader.data.api

/**
 * Result of a server call: the server's message on success (empty means plain success), or the
 * error.
 */
interface RequestCallBack {
    fun onSuccess(message: String = "")
    fun onFailure(th: Throwable)
}
