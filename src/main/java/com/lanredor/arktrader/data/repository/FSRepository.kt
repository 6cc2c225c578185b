package com.lanredor.arktrader.data.repository

import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.api.RetrofitClient
import com.lanredor.arktrader.data.api.enqueueFor
import androidx.lifecycle.MutableLiveData
import com.lanredor.arktrader.data.model.FS
import com.lanredor.arktrader.data.model.TransferForm
import com.lanredor.arktrader.utils.NotificationService

/**
 * The selected account's financial standing.
 */
object FSRepository {
    @JvmField
    var mFs: FS = FS()

    /** Every account of the user's standing by account id (the Accounts screen). */
    val accountsFs = MutableLiveData<Map<String, FS>>(emptyMap())

    fun clearFS() {
        mFs = FS()
    }

    fun getFS(callBack: RequestCallBack?) {
        RetrofitClient.apiInterface.getFS(AppManager.getInstance().loggedInUserId).enqueueFor(callBack) {
            mFs = it.data ?: FS()
            SymbolsRepository.updateFloatingPL()
            NotificationService.instance.postNotification("com.lanredor.arktrader.GetFS", null)
            callBack?.onSuccess(it.message)
        }
    }

    /** Equity, free margin and margin level follow the floating P/L. */
    fun applyFloatingPL(totalPL: Double) {
        mFs.totalPL = totalPL
        mFs.equity = mFs.balance + mFs.credit + mFs.bonus + totalPL
        mFs.freeMargin = mFs.equity - mFs.usedMargin
        mFs.marginLevel = if (mFs.usedMargin > 0) mFs.equity / mFs.usedMargin * 100 else 0.0
    }

    /**
     * Margin held by the open positions, from their policies, as the trade screen's required margin counts it:
     * type 1 per lot, type 2 a percentage of the value in the account's currency (reference ask for a buy, bid for a sell).
     */
    fun calculateHoldingMargin(): Double = TradesRepository.mPositions.sumOf { position ->
        val symbol = SymbolsRepository.getSymbolById(position.script.id) ?: position.script
        val policy = CurrencyPolicyRepository.getCurrencyPolicyById(symbol.id) ?: return@sumOf 0.0
        val sell = position.posType == 2
        val type = if (sell) policy.sellRequiredMarginType else policy.requiredMarginTypeId
        val margin = if (sell) policy.sellRequiredMargin else policy.requiredMargin
        if (type == 2) position.posOpenAmount * symbol.contractSize * position.posPrice * margin / 100 * SymbolsRepository.accountRate(symbol, bid = sell)
        else position.posOpenAmount * margin
    }

    fun getAccountsFS(callBack: RequestCallBack?) {
        UserRepository.accounts.forEach { account ->
            RetrofitClient.apiInterface.getFS(account.id).enqueueFor(callBack) {
                accountsFs.value = accountsFs.value.orEmpty() + (account.id to (it.data ?: FS()))
            }
        }
    }

    /** Moves money or a position's amount between the user's accounts; the server pushes the new figures. */
    fun transfer(form: TransferForm, callBack: RequestCallBack) {
        RetrofitClient.apiInterface.transfer(form).enqueueFor(callBack) {
            getAccountsFS(null)
            callBack.onSuccess(it.message)
        }
    }
}
