package com.lanredor.arktrader.data.repository

/**
 * Cache state of the account's branches list; reset() marks it stale, so the next screen
 * visit fetches it again (after an account switch).
 */
object BranchRepository {
    var fetched: Boolean = false

    fun reset() {
        fetched = false
    }
}
