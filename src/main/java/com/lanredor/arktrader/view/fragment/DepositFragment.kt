package com.lanredor.arktrader.view.fragment

import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.global.Constants

class DepositFragment : PlainScreenFragment(R.string.deposit_fund, Constants.NAV_ID_DEPOSIT)
