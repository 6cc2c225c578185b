package com.lanredor.arktrader.data.repository

import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.api.RetrofitClient
import com.lanredor.arktrader.data.api.enqueueFor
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

    /** The catalogue's items for the base script, or all of them when it is 0. */
    fun baseScriptItems(): List<SoukItem> = catalogueItems.filter { baseScriptId == 0 || it.currencyId == baseScriptId }

    fun getCatalogue(callBack: RequestCallBack?) {
        RetrofitClient.apiInterface.getSoukItems().enqueueFor(callBack) {
            catalogueItems = it.data
            callBack?.onSuccess(it.message)
        }
    }

    /** The logged-in account's cart. */
    fun getCart(callBack: RequestCallBack?) {
        RetrofitClient.apiInterface.getCartItems(AppManager.getInstance().loggedInUserId).enqueueFor(callBack) {
            cartItems.clear()
            cartItems.addAll(it.data)
            callBack?.onSuccess(it.message)
        }
    }
}
