package com.lanredor.arktrader.data.repository

import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.api.errorMessage
import com.lanredor.arktrader.data.model.response.BaseResponse
import com.lanredor.arktrader.data.model.response.GetHistoryResponse
import com.lanredor.arktrader.data.model.response.GetMailBodyResponse
import com.lanredor.arktrader.data.model.response.GetMailResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Answers of the history and mail calls: each fills its repository, then calls back. */
abstract class RepositoryCallback<T>(private val callBack: RequestCallBack?) : Callback<T> {
    abstract fun store(body: T): String

    override fun onResponse(call: Call<T>, response: Response<T>) {
        val body = response.body()
        // The answer is stored whether or not a callback waits for it.
        if (response.isSuccessful && body != null) store(body).let { callBack?.onSuccess(it) }
        else callBack?.onFailure(Throwable(errorMessage(response)))
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        callBack?.onFailure(t)
    }
}

class HistoriesCallback(callBack: RequestCallBack) : RepositoryCallback<GetHistoryResponse>(callBack) {
    override fun store(body: GetHistoryResponse): String {
        HistoryRepository.mHistories = ArrayList(body.data)
        return body.message
    }
}

class GetMailsCallback(callBack: RequestCallBack?) : RepositoryCallback<GetMailResponse>(callBack) {
    override fun store(body: GetMailResponse): String {
        MailRepository.notifyNewMail(ArrayList(body.data))
        return body.message
    }
}

/** Passes the mail's body as the success message. */
class MailBodyCallback(callBack: RequestCallBack) : RepositoryCallback<GetMailBodyResponse>(callBack) {
    override fun store(body: GetMailBodyResponse): String = body.data
}

/** Marks the mail read locally once the server has. */
class MailReadCallback(private val mailId: Int) : RepositoryCallback<BaseResponse>(null) {
    override fun store(body: BaseResponse): String {
        val mails = ArrayList(MailRepository.mMails.value.orEmpty())
        mails.find { it.mailId == mailId }?.mailRead = true
        MailRepository.notifyNewMail(mails)
        return body.message
    }
}
