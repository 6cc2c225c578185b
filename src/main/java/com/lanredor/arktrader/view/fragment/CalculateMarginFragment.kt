package com.lanredor.arktrader.view.fragment

import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.global.Constants

class CalculateMarginFragment : PlainScreenFragment(R.string.margin_calculator, Constants.NAV_ID_MARGIN_CALCULATOR)
