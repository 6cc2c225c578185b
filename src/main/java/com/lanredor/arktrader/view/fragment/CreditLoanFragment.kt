package com.lanredor.arktrader.view.fragment

import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.global.Constants

class CreditLoanFragment : PlainScreenFragment(R.string.credit_loan, Constants.NAV_ID_LOAN)
