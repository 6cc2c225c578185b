package com.lanredor.arktrader.view

import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.repository.CashRequestRepository

/** A new cash request: the amount to hand over at a branch. */
class AddCashRequestActivity : AddRequestActivity(R.string.cash_request, CashRequestRepository)
