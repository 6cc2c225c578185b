package com.lanredor.arktrader.view.fragment

import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.global.Constants

class EconomicCalFragment : PlainScreenFragment(R.string.economic_calendar, Constants.NAV_ID_CAL)
