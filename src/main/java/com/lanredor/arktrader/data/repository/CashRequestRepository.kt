package com.lanredor.arktrader.data.repository

import com.lanredor.arktrader.data.model.CreditLoan

/**
 * The account's cash requests (rows shaped like credit loans: an amount handed over at a branch);
 * fetched is cleared by reset(), so the next screen visit fetches them again (after an account
 * switch).
 */
object CashRequestRepository : RequestRepository<CreditLoan>({ api, id -> api.getCashRequests(id) }, { api, form -> api.addCashRequest(form) })
