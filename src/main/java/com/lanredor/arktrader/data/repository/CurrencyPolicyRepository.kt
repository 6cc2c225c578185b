/*
 * Caches the currency policies from the API and finds one by its currencyId;
 * FSRepository.calculateHoldingMargin reads margin rules through it.
 */
package com.lanredor.arktrader.data.repository

import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.api.RetrofitClient
import com.lanredor.arktrader.data.api.enqueueFor
import com.lanredor.arktrader.data.model.CurrencyPolicy

object CurrencyPolicyRepository {
    private var policies: List<CurrencyPolicy> = emptyList()

    /**
     * Null before the first fetch or with no match, which calculateHoldingMargin counts as zero
     * margin.
     */
    fun getCurrencyPolicyById(id: Int): CurrencyPolicy? = policies.firstOrNull { it.currencyId == id }

    fun getCurrencyPolicies(callBack: RequestCallBack) {
        RetrofitClient.apiInterface.getCurrencyPolicies().enqueueFor(callBack) {
            policies = it.data
            callBack.onSuccess(it.message)
        }
    }
}
