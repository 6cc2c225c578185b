/*
 * Lists the user's deposit requests from DepositRequestRepository in the shared request rows.
 */
package com.lanredor.arktrader.view.fragment

import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.model.DepositRequest
import com.lanredor.arktrader.data.repository.DepositRequestRepository
import com.lanredor.arktrader.databinding.CashLoanItemBinding

/** The account's deposit requests; the toolbar's add item opens AddDepositRequestActivity. */
class DepositRequestFragment : RequestsFragment<DepositRequest>(R.string.deposit_request, Constants.NAV_ID_DEPOSIT_REQUEST, DepositRequestRepository) {
    /**
     * Unlike cash and loan requests, the place passed to fill is the bankId, though it is still
     * looked up through BranchRepository.name.
     */
    override fun CashLoanItemBinding.bind(request: DepositRequest) =
        fill(request.requestDate, request.status, request.amount, request.bankId, request.comment, request.adminComment)
}
