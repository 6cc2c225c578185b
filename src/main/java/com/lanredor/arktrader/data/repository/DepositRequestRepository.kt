package com.lanredor.arktrader.data.repository

import com.lanredor.arktrader.data.model.DepositRequest

/**
 * The account's deposit requests; fetched is cleared by reset(), so the next screen visit
 * fetches them again (after an account switch).
 */
object DepositRequestRepository : RequestRepository<DepositRequest>({ api, id -> api.getDepositRequests(id) }, { api, form -> api.addDepositRequest(form) })
