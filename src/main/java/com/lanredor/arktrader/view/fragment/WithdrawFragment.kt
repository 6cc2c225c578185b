package com.lanredor.arktrader.view.fragment

import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.global.Constants

class WithdrawFragment : PlainScreenFragment(R.string.withdraw_fund, Constants.NAV_ID_WITHDRAW)
