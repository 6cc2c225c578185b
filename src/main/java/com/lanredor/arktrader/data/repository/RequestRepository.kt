package com.lanredor.arktrader.data.repository

import androidx.lifecycle.MutableLiveData
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.api.ApiInterface
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.api.RetrofitClient
import com.lanredor.arktrader.data.api.enqueueFor
import com.lanredor.arktrader.data.model.RequestForm
import com.lanredor.arktrader.data.model.response.BaseResponse
import com.lanredor.arktrader.data.model.response.DataResponse
import retrofit2.Call

/**
 * The logged-in account's list of one kind of request (cash requests, credit loans, deposit
 * requests) and the sending of a new one.
 */
open class RequestRepository<T>(
    private val list: (ApiInterface, String) -> Call<DataResponse<List<T>>>,
    private val send: (ApiInterface, RequestForm) -> Call<BaseResponse>,
) {
    var fetched: Boolean = false
    val requests = MutableLiveData<List<T>>(emptyList())

    fun reset() {
        fetched = false
    }

    fun getRequests(callBack: RequestCallBack?) {
        list(RetrofitClient.apiInterface, AppManager.getInstance().loggedInUserId).enqueueFor(callBack) {
            fetched = true
            requests.value = it.data.orEmpty()
            callBack?.onSuccess(it.message)
        }
    }

    /** Sends a new request; the list is fetched again with it. */
    fun addRequest(form: RequestForm, callBack: RequestCallBack) {
        send(RetrofitClient.apiInterface, form).enqueueFor(callBack) {
            getRequests(null)
            callBack.onSuccess(it.message)
        }
    }
}
