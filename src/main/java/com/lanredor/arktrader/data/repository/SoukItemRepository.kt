package com.lanredor.arktrader.data.repository

import com.lanredor.arktrader.data.model.SoukItem
import com.lanredor.arktrader.data.model.Symbol

/**
 * The eSouk catalogue, the cart, and the symbol whose items are shown (0: all).
 */
object SoukItemRepository {
    @JvmField
    var baseScriptId: Int = 0

    @JvmField
    var catalogueItems: List<SoukItem> = emptyList()

    private val cartItems = ArrayList<SoukItem>()

    fun setBaseScriptId(id: Int) {
        baseScriptId = id
    }

    fun getCartItems(): List<SoukItem> = cartItems

    /** Whether the catalogue offers anything for the symbol. */
    fun availableSouk(symbol: Symbol): Boolean = catalogueItems.any { it.currencyId == symbol.id }
}
