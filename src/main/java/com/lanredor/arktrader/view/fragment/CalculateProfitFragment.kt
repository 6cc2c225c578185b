package com.lanredor.arktrader.view.fragment

import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.global.Constants

class CalculateProfitFragment : PlainScreenFragment(R.string.profit_calculator, Constants.NAV_ID_PROFIT_CALCULATOR)
