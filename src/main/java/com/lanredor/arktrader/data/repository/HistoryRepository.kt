/*
 * Fetches the logged-in user's history for a date range through Retrofit, or reuses the shared
 * cached list, and reports completion through the caller's callback.
 */
package com.lanredor.arktrader.data.repository

import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.api.RetrofitClient
import com.lanredor.arktrader.data.model.History
import com.lanredor.arktrader.data.model.response.GetHistoryResponse
import retrofit2.Call

object HistoryRepository {
    var mHistories: ArrayList<History> = ArrayList()

    //need to be re-initialize for each call
    private lateinit var mGetHistoriesCall: Call<GetHistoryResponse>

    /**
     * forceFetch defaults to true, so the cache is reused only when the caller passes false and
     * the list is non-empty.
     */
    fun getHistories(fromDate: String, toDate: String, forceFetch: Boolean = true, callback: RequestCallBack) {
        if (mHistories.isEmpty() || forceFetch) {
            val loggedInUserId = AppManager.instance.getLoggedInUserId()
            // Without a user id, nothing is sent and the callback never fires.
            if (!loggedInUserId.isNullOrBlank()) {
                mGetHistoriesCall = RetrofitClient.apiInterface.getHistories(loggedInUserId, fromDate, toDate, true)

                mGetHistoriesCall.enqueue(HistoriesCallback(callback))
            }
        } else {
            callback.onSuccess()
        }
    }
}
