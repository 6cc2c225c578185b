package com.lanredor.arktrader.view

import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.repository.CreditLoanRepository

/** A new credit loan, paid out at a branch (the server caps it at the user's creditLoanPercentage of the balance). */
class AddLoanActivity : AddRequestActivity(R.string.credit_loan, CreditLoanRepository)
