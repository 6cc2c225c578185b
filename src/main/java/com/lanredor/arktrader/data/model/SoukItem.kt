package com.lanredor.arktrader.data.model

/**
 * A catalogue item of the eSouk, bought against the symbol currencyId.
 */
data class SoukItem(val id: Int = 0, val currencyId: Int = 0, val name: String = "", val price: Double = 0.0)
