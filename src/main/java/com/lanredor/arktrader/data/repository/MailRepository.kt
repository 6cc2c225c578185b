/*
 * Keeps the shared mail list as LiveData along with an unread count, and fetches mails, mail
 * bodies and read-state changes through Retrofit calls whose callbacks handle the responses.
 * notifyNewMail replaces the list, recounts unread mails and posts notifications; addNewMail
 * parses one mail from JSON and sets isNewMail so that this call also posts the new-mail
 * notification.
 */
package com.lanredor.arktrader.data.repository

import androidx.lifecycle.MutableLiveData
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.api.RetrofitClient
import com.lanredor.arktrader.data.model.DataModel
import com.lanredor.arktrader.data.model.Mail
import com.lanredor.arktrader.data.model.response.GetMailBodyResponse
import com.lanredor.arktrader.data.model.response.GetMailResponse
import com.lanredor.arktrader.utils.NotificationService
import com.google.gson.GsonBuilder
import retrofit2.Call
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object MailRepository {
    var unReadMails: Int = 0
    var isNewMail: Boolean = false

    //need to be re-initialize for each call
    private lateinit var mGetMailCall: Call<GetMailResponse>
    private lateinit var mGetMailBodyCall: Call<GetMailBodyResponse>

    /**
     * Starts as an empty ArrayList, so the non-null assertion in getMails and the ArrayList cast
     * in addNewMail hold until another list is assigned.
     */
    var mMails: MutableLiveData<List<Mail>> = MutableLiveData<List<Mail>>().apply { value = ArrayList() }

    /**
     * Returns the LiveData at once, and with forceFetch false and a non-empty list the callback
     * succeeds synchronously without any request.
     */
    fun getMails(fromDate: String, toDate: String, forceFetch: Boolean, callback: RequestCallBack? = null): MutableLiveData<List<Mail>> {
        if (mMails.value!!.isEmpty() || forceFetch) {
            mGetMailCall = RetrofitClient.apiInterface.getMails(fromDate, toDate)

            mGetMailCall.enqueue(GetMailsCallback(callback))
        } else {
            callback?.onSuccess()
        }
        return mMails
    }

    /**
     * Covers 30 days back to one day ahead: from now minus 30 days, adding 31 lands on now plus
     * one day, at the same time of day.
     */
    fun getMailLastMonth() {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        val c = Calendar.getInstance()
        c.add(Calendar.DAY_OF_MONTH, -30)
        val fromDate = format.format(c.time)
        c.add(Calendar.DAY_OF_MONTH, 31)
        val toDate = format.format(c.time)
        getMails(fromDate, toDate, true)
    }

    /**
     * Uses the same pattern over 3000 days back to one day ahead.
     */
    fun getAllMails() {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        val c = Calendar.getInstance()
        c.add(Calendar.DAY_OF_MONTH, -3000)
        val fromDate = format.format(c.time)
        c.add(Calendar.DAY_OF_MONTH, 3001)
        val toDate = format.format(c.time)
        getMails(fromDate, toDate, true)
    }

    fun getMailById(mailId: Int): Mail? {
        return mMails.value?.find { it.mailId == mailId }
    }

    fun getMailBody(mailId: String, callback: RequestCallBack) {
        mGetMailBodyCall = RetrofitClient.apiInterface.getMailBody(mailId)
        mGetMailBodyCall.enqueue(MailBodyCallback(callback))
    }

    /**
     * Calls LiveData.setValue, so it must run on the main thread. For example, three mails with
     * two unread post the count 2 under GetAllMails.
     */
    fun notifyNewMail(mailList: ArrayList<Mail>) {
        mMails.value = mailList
        unReadMails = mailList.filter { !it.mailRead }.size
        NotificationService.instance.postNotification(
                "com.lanredor.arktrader.GetAllMails",
                unReadMails)

        if (isNewMail) {
            NotificationService.instance.postNotification(
                    "com.lanredor.arktrader.GetNewMails",
                    unReadMails
            )
            isNewMail = false
        }

    }

    fun addNewMail(jsonString: String) {
        // Every occurrence of mailID, whether in a key or a value, becomes mailId before parsing.
        val convertString = jsonString.replace("mailID", "mailId")
        val gson = GsonBuilder().create()
        val mail = gson.fromJson(convertString, Mail::class.java)
        // Gson returns null for empty input, which leaves the list untouched.
        if (mail != null) {
            isNewMail = true
            // Mutates the current list in place with the newest mail first, then reassigns it so
            // observers are notified.
            val newMail = mMails.value as ArrayList<Mail>
            newMail.add(0, mail)
            notifyNewMail(newMail)
        }
    }

    /**
     * Marks one mail read, or unread when isRead is false, and sends its id as a single-element
     * list.
     */
    fun readMail(mailId: Int, isRead: Boolean = true) {
        RetrofitClient.apiInterface.readMail(DataModel.UpdateMailFrom(isRead, listOf(mailId))).enqueue(MailReadCallback(mailId))
    }
}
