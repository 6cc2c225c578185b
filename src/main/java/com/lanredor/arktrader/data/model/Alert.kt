package com.lanredor.arktrader.data.model

/** A price alert: reached once the symbol's Bid or Ask meets the condition (">=" or "<=") at price. */
data class Alert(
    val id: Int = 0,
    val currencyId: Int = 0,
    val symbolName: String = "",
    val priceType: String = "",
    val condition: String = "",
    val price: Double = 0.0,
    val reached: Boolean = false
)
