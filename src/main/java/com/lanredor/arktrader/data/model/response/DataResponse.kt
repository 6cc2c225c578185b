package com.lanredor.arktrader.data.model.response

/** An answer that carries its data beside the message (the money screens' lists). */
class DataResponse<T>(val data: T? = null) : BaseResponse()
