package com.lanredor.arktrader.view

import com.lanredor.arktrader.R

class AddCashRequestActivity : PlainScreenActivity(R.string.cash_request)
