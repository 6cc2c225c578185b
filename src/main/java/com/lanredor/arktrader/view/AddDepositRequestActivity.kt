package com.lanredor.arktrader.view

import com.lanredor.arktrader.R

class AddDepositRequestActivity : PlainScreenActivity(R.string.deposit_request)
