package com.lanredor.arktrader.view.fragment

import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.model.CurrencyPolicy
import com.lanredor.arktrader.data.model.Symbol

/**
 * Required margin by the policy's type for the side: 1, a fixed margin per lot; 2, a percent of
 * the value at the price.
 */
class CalculateMarginFragment : CalculatorFragment(R.string.margin_calculator, Constants.NAV_ID_MARGIN_CALCULATOR, false) {
    override fun result(symbol: Symbol, policy: CurrencyPolicy, buy: Boolean, lots: Double, open: Double, close: Double, rate: Double): String {
        val (type, margin) = if (buy) policy.requiredMarginTypeId to policy.requiredMargin else policy.sellRequiredMarginType to policy.sellRequiredMargin
        val amount = if (type == 1) lots * margin else lots * symbol.contractSize * (margin / 100) * rate * open
        return getString(R.string.calc_margin, AppManager.instance.formatMoney(amount))
    }
}
