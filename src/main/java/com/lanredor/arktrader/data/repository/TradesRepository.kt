/*
 * Keeps the account's positions, entry orders and SL/TP orders as shared lists and sends the
 * trading calls. getTrades requests positions, then orders, and links each trade to the held
 * Symbol. It splits the orders, derives net bought amounts, recomputes floating P/L and then
 * notifies. Every trading call goes through send, whose success starts getTrades and
 * FSRepository.getFS and reports the server's message without waiting for them.
 */
package com.lanredor.arktrader.data.repository

import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.api.RetrofitClient
import com.lanredor.arktrader.data.api.enqueueFor
import com.lanredor.arktrader.data.model.DataModel
import com.lanredor.arktrader.data.model.NetDeal
import com.lanredor.arktrader.data.model.Trade
import com.lanredor.arktrader.data.model.response.BaseResponse
import com.lanredor.arktrader.utils.NotificationService
import retrofit2.Call

/**
 * The account's open positions, pending entry orders and SL/TP orders, and the trading calls.
 * Each call's answer refreshes them.
 */
object TradesRepository {
    @JvmField
    var mPositions: ArrayList<Trade> = ArrayList()

    @JvmField
    var mEntryOrders: ArrayList<Trade> = ArrayList()

    @JvmField
    var mSltpOrders: ArrayList<Trade> = ArrayList()

    /**
     * First match wins; null when the ticket is not held, including before the first getTrades.
     */
    fun getPositionById(ticketId: Long): Trade? = mPositions.firstOrNull { it.ticketID == ticketId }

    fun getPendingOrderById(orderId: Long): Trade? = mEntryOrders.firstOrNull { it.orderId == orderId }

    fun getSltpById(orderId: Long): Trade? = mSltpOrders.firstOrNull { it.orderId == orderId }

    /**
     * Assigns new empty lists rather than emptying the old ones, so a list a caller still holds
     * keeps its contents.
     */
    fun clear() {
        mPositions = ArrayList()
        mEntryOrders = ArrayList()
        mSltpOrders = ArrayList()
    }

    /** Fetches positions and orders; observers hear "GetOpenPositions". */
    fun getTrades(callBack: RequestCallBack?) {
        val userId = AppManager.getInstance().loggedInUserId
        // Orders are requested only after positions succeed, and nothing is stored unless both
        // answers arrive, so the three lists are replaced together from one pair of answers.
        RetrofitClient.apiInterface.getPositions(userId).enqueueFor(callBack) { positions ->
            RetrofitClient.apiInterface.getOrders(userId).enqueueFor(callBack) { orders ->
                positions.data.forEach { it.script = SymbolsRepository.getSymbolById(it.script.id) ?: it.script }
                // As with positions, each order's script becomes the held Symbol with that id, so
                // P/L and quotes read live prices; ids not held keep the server's script.
                orders.data.forEach { it.script = SymbolsRepository.getSymbolById(it.script.id) ?: it.script }
                mPositions = ArrayList(positions.data)
                // orderType 5 marks an SL/TP order and every other type counts as an entry order,
                // so each order lands in exactly one of the two lists.
                mEntryOrders = ArrayList(orders.data.filter { it.orderType != 5 })
                mSltpOrders = ArrayList(orders.data.filter { it.orderType == 5 })
                // What a physical account may sell: its net bought amount per symbol.
                AppManager.getInstance().buyNetDeals = mPositions.groupBy { it.script.id }.mapNotNull { (_, list) ->
                    val net = list.sumOf { if (it.posType == 1) it.posOpenAmount else -it.posOpenAmount }
                    // Example: on one symbol, buys of 3 and 2 and a sell of 4 net to 1, so that
                    // symbol is kept with amount 1 in text form. A net of 0 or below drops the
                    // symbol. The deal takes the script of the first trade in the group.
                    if (net > 0) NetDeal(list[0].script, net.toString()) else null
                }
                // Runs after mPositions is replaced, because updateFloatingPL reads it and writes
                // each position's pl.
                SymbolsRepository.updateFloatingPL()
                NotificationService.instance.postNotification("com.lanredor.arktrader.GetOpenPositions", null)
                callBack?.onSuccess(positions.message)
            }
        }
    }

    private fun send(call: Call<BaseResponse>, callBack: RequestCallBack) {
        call.enqueueFor(callBack) { answer ->
            getTrades(null)
            FSRepository.getFS(null)
            callBack.onSuccess(answer.message)
        }
    }

    fun newMarket(forms: ArrayList<DataModel.MarketForm>, callBack: RequestCallBack) =
        send(RetrofitClient.apiInterface.newMarket(forms), callBack)

    /**
     * Builds a single MarketForm with symbolId converted by toInt and sends it through the list
     * overload as a one-element list.
     */
    fun newMarket(
        price: Double, serverTime: String, requestId: String, amount: Double, comment: String,
        symbolId: Long, posType: Int, userId: Int, callBack: RequestCallBack
    ) = newMarket(
        arrayListOf(DataModel.MarketForm(price, serverTime, requestId, amount, comment, symbolId.toInt(), posType, userId)),
        callBack
    )

    fun newEntryOrder(forms: ArrayList<DataModel.EntryOrderForm>, callBack: RequestCallBack) =
        send(RetrofitClient.apiInterface.newEntryOrder(forms), callBack)

    fun closeMarket(forms: ArrayList<DataModel.CloseMarketForm>, callBack: RequestCallBack) =
        send(RetrofitClient.apiInterface.closeMarket(forms), callBack)

    fun closeByHedge(forms: ArrayList<DataModel.CloseByHedgeForm>, callBack: RequestCallBack) =
        send(RetrofitClient.apiInterface.closeByHedge(forms), callBack)

    fun createSltp(forms: ArrayList<DataModel.SltpOrderForm>, callBack: RequestCallBack) =
        send(RetrofitClient.apiInterface.createSltp(forms), callBack)

    fun updateEntry(orderId: String, form: DataModel.UpdateEntryForm, callBack: RequestCallBack) =
        send(RetrofitClient.apiInterface.updateEntry(orderId, form), callBack)

    fun updateSltp(form: DataModel.UpdateSltpForm, callBack: RequestCallBack) =
        send(RetrofitClient.apiInterface.updateSltp(form), callBack)

    fun cancelEntry(orderIds: ArrayList<Long>, callBack: RequestCallBack) =
        send(RetrofitClient.apiInterface.cancelEntry(orderIds), callBack)

    fun cancelSltp(orderIds: ArrayList<Long>, callBack: RequestCallBack) =
        send(RetrofitClient.apiInterface.cancelSltp(orderIds), callBack)
}
