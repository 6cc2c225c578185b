package com.lanredor.arktrader.data.model

/** A branch of the broker, where cash is handed over, a loan is paid out or a deposit is made. */
data class Branch(val id: Int = 0, val name: String = "") {
    override fun toString() = name
}

/** A new cash request or credit loan (branchId), or a deposit request (bankId), for an account. */
data class RequestForm(val userId: Int, val amount: Double, val comment: String, val branchId: Int? = null, val bankId: Int? = null)

/** Money (currencyId null) or a symbol's position amount from one of the user's accounts to another. */
data class TransferForm(val fromUserId: Int, val toUserId: Int, val amount: Double, val currencyId: Int? = null)
