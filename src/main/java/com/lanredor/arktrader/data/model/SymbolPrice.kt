package com.lanredor.arktrader.data.model

/**
 * One candle as the chart page takes it; field names are the page's.
 */
class SymbolPrice(
    val open: String,
    val close: String,
    val low: String,
    val high: String,
    val date_time: String?
)
