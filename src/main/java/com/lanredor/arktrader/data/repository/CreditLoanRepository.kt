package com.lanredor.arktrader.data.repository

/**
 * Cache state of the account's credit loans list; reset() marks it stale, so the next screen
 * visit fetches it again (after an account switch).
 */
object CreditLoanRepository {
    var fetched: Boolean = false

    fun reset() {
        fetched = false
    }
}
