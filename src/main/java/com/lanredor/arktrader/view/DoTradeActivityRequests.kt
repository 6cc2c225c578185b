package com.lanredor.arktrader.view

import android.view.View
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.model.DataModel
import com.lanredor.arktrader.data.repository.TradesRepository

/**
 * The answer to an order sent from the trade screen: an empty message closes the screen, any
 * other is shown; the button that sent it is enabled again.
 */
private fun tradeAnswer(activity: DoTradeActivity, v: View) = object : RequestCallBack {
    override fun onSuccess(message: String) {
        activity.hideProgressHUD()
        v.isEnabled = true
        if (message.isNotEmpty()) activity.showResponseAlert(message) else activity.finish()
    }

    override fun onFailure(th: Throwable) {
        activity.hideProgressHUD()
        v.isEnabled = true
        AppManager.getInstance().showError(th, null)
    }
}

suspend fun newMarketCoroutine(marketForm: ArrayList<DataModel.MarketForm>, activity: DoTradeActivity, v: View) {
    TradesRepository.newMarket(marketForm, tradeAnswer(activity, v))
}

suspend fun newEntryFormCoroutine(entryForm: ArrayList<DataModel.EntryOrderForm>, activity: DoTradeActivity, v: View) {
    TradesRepository.newEntryOrder(entryForm, tradeAnswer(activity, v))
}
