/*
 * Lists the user's credit loans from CreditLoanRepository in the shared request rows of
 * RequestsFragment.
 */
package com.lanredor.arktrader.view.fragment

import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.model.CreditLoan
import com.lanredor.arktrader.data.repository.CreditLoanRepository
import com.lanredor.arktrader.databinding.CashLoanItemBinding

/** The account's credit loans; the toolbar's add item opens AddLoanActivity. */
class CreditLoanFragment : RequestsFragment<CreditLoan>(R.string.credit_loan, Constants.NAV_ID_LOAN, CreditLoanRepository) {
    /**
     * As with cash requests, the loan's branchId goes in as the place for BranchRepository to
     * name.
     */
    override fun CashLoanItemBinding.bind(request: CreditLoan) =
        fill(request.requestDate, request.status, request.amount, request.branchId, request.comment, request.adminComment)
}
