package com.lanredor.arktrader.data.repository

import com.lanredor.arktrader.data.model.CreditLoan

/**
 * The account's credit loans; fetched is cleared by reset(), so the next screen visit fetches
 * them again (after an account switch).
 */
object CreditLoanRepository : RequestRepository<CreditLoan>({ api, id -> api.getCreditLoans(id) }, { api, form -> api.addCreditLoan(form) })
