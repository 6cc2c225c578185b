package com.lanredor.arktrader.view.fragment

import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.model.CurrencyPolicy
import com.lanredor.arktrader.data.model.Symbol

/** Profit of a deal opened and closed at the given prices: the move times lots times contract size. */
class CalculateProfitFragment : CalculatorFragment(R.string.profit_calculator, Constants.NAV_ID_PROFIT_CALCULATOR, true) {
    override fun result(symbol: Symbol, policy: CurrencyPolicy, buy: Boolean, lots: Double, open: Double, close: Double, rate: Double) =
        getString(R.string.calc_profit, AppManager.instance.formatMoney((if (buy) close - open else open - close) * lots * symbol.contractSize * rate))
}
