package com.lanredor.arktrader.data.model

/**
 * A closed deal or a money move of the account.
 */
data class History(
    val ticketId: Long = 0,
    val symbolName: String = "",
    val type: String = "",
    val amount: Double = 0.0,
    val openPrice: Double = 0.0,
    val closePrice: Double = 0.0,
    val profit: Double = 0.0,
    val time: String = ""
)
