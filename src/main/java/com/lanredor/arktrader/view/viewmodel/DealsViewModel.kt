package com.lanredor.arktrader.view.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.data.JedisClient
import com.lanredor.arktrader.data.global.DealsItemType
import com.lanredor.arktrader.data.model.Trade
import com.lanredor.arktrader.data.repository.TradesRepository
import com.lanredor.arktrader.utils.NotificationService
import java.util.Observer

/**
 * The deals list: positions under their header, then orders under theirs, each sorted by name or
 * by time (pref isSortByName). Rebuilt when the positions are fetched again and on each batch of
 * ticks (the floating P/L).
 */
class DealsViewModel : ViewModel() {
    val tradesList = MutableLiveData<List<Trade>>(emptyList())

    private val refresh = Observer { _, arg -> if (arg !is String) setDealsList() }

    init {
        NotificationService.instance.addObserver("com.lanredor.arktrader.GetOpenPositions", refresh)
        JedisClient.addObserver(refresh)
        setDealsList()
    }

    override fun onCleared() {
        NotificationService.instance.removeObserver("com.lanredor.arktrader.GetOpenPositions", refresh)
        JedisClient.deleteObserver(refresh)
    }

    fun setDealsList() {
        val byName = ATraderApp.prefs.pull("isSortByName", false)
        fun sorted(list: List<Trade>) = if (byName) list.sortedBy { it.script.name } else list.sortedByDescending { it.openTime }
        val rows = ArrayList<Trade>()
        rows.add(Trade().apply { itemType = DealsItemType.TYPE_POSITION_HEADER })
        rows.addAll(sorted(TradesRepository.mPositions).onEach { it.itemType = DealsItemType.TYPE_POSITION })
        rows.add(Trade().apply { itemType = DealsItemType.TYPE_ORDER_HEADER })
        rows.addAll(sorted(TradesRepository.mEntryOrders + TradesRepository.mSltpOrders).onEach { it.itemType = DealsItemType.TYPE_ORDER })
        tradesList.postValue(rows)
    }
}
