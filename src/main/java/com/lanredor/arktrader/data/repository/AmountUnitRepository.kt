/*
 * Caches the amount units fetched from the API and looks up a unit's factor or name by id.
 */
package com.lanredor.arktrader.data.repository

import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.api.RetrofitClient
import com.lanredor.arktrader.data.api.enqueueFor
import com.lanredor.arktrader.data.model.AmountUnit

/**
 * Units in which amounts are entered (lots and the like) and their factors.
 */
object AmountUnitRepository {
    private var units: List<AmountUnit> = emptyList()

    /**
     * Null until getAmountUnits has stored a list, or when no unit has that id.
     */
    fun getAmountUnitFactor(id: Int): Double? = units.firstOrNull { it.id == id }?.factor

    fun getAmountUnitName(id: Int): String? = units.firstOrNull { it.id == id }?.name

    fun getAmountUnits(callBack: RequestCallBack?) {
        // Success is reported without a message, unlike the other repositories.
        RetrofitClient.apiInterface.getAmountUnits().enqueueFor(callBack) {
            units = it
            callBack?.onSuccess()
        }
    }
}
