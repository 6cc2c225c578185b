package com.lanredor.arktrader.data.repository

import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.api.RetrofitClient
import com.lanredor.arktrader.data.api.enqueueFor
import com.lanredor.arktrader.data.model.Candle
import com.lanredor.arktrader.data.model.Symbol

/**
 * The chart's symbol and the candles last fetched for it.
 */
object ChartDataRepository {
    var chartSymbolId: String = "0"

    /** Setting the name selects that symbol for the chart. */
    var chartSymbolName: String = ""
        set(value) {
            field = value
            chartSymbolId = (SymbolsRepository.getSymbolByName(value)?.id ?: 0).toString()
        }

    val symbols: List<Symbol>
        get() = SymbolsRepository.symbolsList.filter { it.currencyTypeId == 1 }

    /** The symbol the chart opens with: the chosen one, else the first symbol. */
    val openingSymbolName: String
        get() = chartSymbolName.ifEmpty { symbols.firstOrNull()?.name.orEmpty() }

    var candleList: MutableList<Candle> = ArrayList()

    fun getChartSymbol(): Symbol = SymbolsRepository.getSymbolById(chartSymbolId.toInt()) ?: Symbol()

    fun getChartData(
        currencyId: String, period: String, offsetDate: String, limit: Long, withCandle: Boolean,
        callBack: RequestCallBack
    ) {
        RetrofitClient.apiInterface.getChartData(currencyId, period, offsetDate, limit, withCandle).enqueueFor(callBack) {
            candleList = ArrayList(it.data)
            callBack.onSuccess(it.message)
        }
    }
}
