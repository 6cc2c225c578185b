package com.lanredor.arktrader.view.fragment

import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.global.Constants

class CashRequestFragment : PlainScreenFragment(R.string.cash_request, Constants.NAV_ID_CASH)
