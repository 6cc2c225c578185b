package com.lanredor.arktrader.data.model

import com.google.gson.annotations.SerializedName

data class Candle(
    @SerializedName("LocalDateTime") val LocalDateTime: String = "",
    @SerializedName("OpenPrice") val OpenPrice: Double = 0.0,
    @SerializedName("ClosePrice") val ClosePrice: Double = 0.0,
    @SerializedName("LowPrice") val LowPrice: Double = 0.0,
    @SerializedName("HighPrice") val HighPrice: Double = 0.0
)
