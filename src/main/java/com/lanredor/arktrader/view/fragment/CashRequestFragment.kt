/*
 * Lists the user's cash requests from CashRequestRepository in the shared request rows, naming
 * each row's place from its branch id.
 */
package com.lanredor.arktrader.view.fragment

import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.model.CreditLoan
import com.lanredor.arktrader.data.repository.CashRequestRepository
import com.lanredor.arktrader.databinding.CashLoanItemBinding

/** The account's cash requests; the toolbar's add item opens AddCashRequestActivity. */
class CashRequestFragment : RequestsFragment<CreditLoan>(R.string.cash_request, Constants.NAV_ID_CASH, CashRequestRepository) {
    /**
     * fill resolves the CreditLoan's branchId to a name through BranchRepository.
     */
    override fun CashLoanItemBinding.bind(request: CreditLoan) =
        fill(request.requestDate, request.status, request.amount, request.branchId, request.comment, request.adminComment)
}
