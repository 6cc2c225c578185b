package com.lanredor.arktrader.view.fragment

import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.global.Constants

class DepositRequestFragment : PlainScreenFragment(R.string.deposit_request, Constants.NAV_ID_DEPOSIT_REQUEST)
