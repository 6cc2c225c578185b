package com.lanredor.arktrader.data.repository

import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.api.RetrofitClient
import com.lanredor.arktrader.data.api.enqueueFor
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.utils.NotificationService

/**
 * The symbols and groups the account may see, with their policies and live quotes.
 */
object SymbolsRepository {
    @JvmField
    var symbolsList: ArrayList<Symbol> = ArrayList()

    fun getSymbolById(id: Int): Symbol? = symbolsList.firstOrNull { it.id == id }

    fun getSymbolByName(name: String): Symbol? = symbolsList.firstOrNull { it.name.equals(name, true) }

    /**
     * Fetches the symbols and the currency policies. Symbols already held keep their live quote.
     * Observers hear "GetAllSymbols" unless the call comes from that notification itself.
     */
    fun getSymbols(
        callBack: RequestCallBack?,
        callFromObserver: Boolean = false,
        callFromSetupData: Boolean = false,
        onLoaded: (() -> Unit)? = null
    ) {
        RetrofitClient.apiInterface.getSymbols().enqueueFor(callBack) { response ->
            CurrencyPolicyRepository.getCurrencyPolicies(object : RequestCallBack {
                override fun onSuccess(message: String) {
                    val fresh = ArrayList(response.data.map { incoming ->
                        getSymbolById(incoming.id)?.let { held ->
                            incoming.updateQuote(held.bid, held.ask, held.low, held.high, held.serverTime)
                        }
                        incoming.currencyPolicy = CurrencyPolicyRepository.getCurrencyPolicyById(incoming.id)
                        incoming
                    })
                    fresh.forEach { s -> s.refSymbol = fresh.firstOrNull { it.id == s.referenceCurrencyId } }
                    symbolsList = fresh
                    onLoaded?.invoke()
                    if (!callFromObserver || callFromSetupData) {
                        NotificationService.instance.postNotification("com.lanredor.arktrader.GetAllSymbols", null)
                    }
                    callBack?.onSuccess(response.message)
                }

                override fun onFailure(th: Throwable) {
                    callBack?.onFailure(th)
                }
            })
        }
    }

    /**
     * The factor from a symbol's quote currency to the account's: referenceCurrencyId 1 is the account's
     * currency; otherwise the reference symbol's bid or ask, inverted when refDirectCalculation is false,
     * and 0 without a reference symbol or its price.
     */
    fun accountRate(symbol: Symbol, bid: Boolean): Double {
        if (symbol.referenceCurrencyId == 1) return 1.0
        val ref = symbol.refSymbol ?: return 0.0
        val rate = if (bid) ref.bidWithSpread else ref.askWithSpread
        return if (symbol.refDirectCalculation || rate == 0.0) rate else 1 / rate
    }

    /**
     * Recomputes each open position's P/L from the live quotes, and the account's totals from it.
     * The P/L is converted to the account's currency as DoTradeActivity.calculateSLTPProfitLoss does.
     */
    fun updateFloatingPL() {
        var total = 0.0
        TradesRepository.mPositions.forEach { position ->
            val symbol = getSymbolById(position.script.id) ?: return@forEach
            val buy = position.posType == 1
            val close = if (buy) symbol.bidShown else symbol.askShown
            // Indirectly quoted symbols are calculated on reciprocal prices.
            val (open, shut) = if (symbol.directCalculation) position.posPrice to close else 1 / position.posPrice to 1 / close
            position.pl = (if (buy) shut - open else open - shut) * position.posOpenAmount * symbol.contractSize * accountRate(symbol, bid = buy)
            total += position.pl
        }
        FSRepository.applyFloatingPL(total)
    }
}
