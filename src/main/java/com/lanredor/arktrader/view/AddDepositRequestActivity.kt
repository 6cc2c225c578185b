package com.lanredor.arktrader.view

import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.model.Branch
import com.lanredor.arktrader.data.model.RequestForm
import com.lanredor.arktrader.data.repository.DepositRequestRepository

/** A new deposit request: the amount paid in at a branch (sent as its bankId). */
class AddDepositRequestActivity : AddRequestActivity(R.string.deposit_request, DepositRequestRepository) {
    override fun form(userId: Int, amount: Double, branch: Branch, comment: String) = RequestForm(userId, amount, comment, bankId = branch.id)
}
