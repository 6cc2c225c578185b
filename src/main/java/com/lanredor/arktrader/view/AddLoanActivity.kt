package com.lanredor.arktrader.view

import com.lanredor.arktrader.R

class AddLoanActivity : PlainScreenActivity(R.string.credit_loan)
