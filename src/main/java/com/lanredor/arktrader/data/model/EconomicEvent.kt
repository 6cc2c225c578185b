package com.lanredor.arktrader.data.model

/** One event of the economic calendar; actual stays empty until it is out. */
data class EconomicEvent(
    val time: String = "",
    val currency: String = "",
    val event: String = "",
    val impact: String = "",
    val actual: String = "",
    val forecast: String = "",
    val previous: String = ""
)
