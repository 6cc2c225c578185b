package com.lanredor.arktrader.data.model

/**
 * The net open amount of one symbol.
 */
data class NetDeal(val symbol: Symbol?, val amount: String?)
