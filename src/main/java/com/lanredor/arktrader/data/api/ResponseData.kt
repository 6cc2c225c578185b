/*
 * Wraps a call's state as Success with data, Error with a message, or Loading with neither.
 */
package com.lanredor.arktrader.data.api

sealed class ResponseData<T>(
  val data: T? = null,
  val errorMessage: String? = null
) {
  class Success<T>(data: T? = null) : ResponseData<T>(data)
  class Error<T>(errorMessage: String) : ResponseData<T>(null, errorMessage)
  class Loading<T> : ResponseData<T>()
}
