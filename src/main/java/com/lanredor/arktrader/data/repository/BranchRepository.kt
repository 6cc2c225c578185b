package com.lanredor.arktrader.data.repository

import androidx.lifecycle.MutableLiveData
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.api.RetrofitClient
import com.lanredor.arktrader.data.api.enqueueFor
import com.lanredor.arktrader.data.model.Branch

/**
 * The broker's branches, for the request forms and lists; reset() marks them stale, so the next
 * screen visit fetches them again (after an account switch).
 */
object BranchRepository {
    var fetched: Boolean = false
    val branches = MutableLiveData<List<Branch>>(emptyList())

    fun reset() {
        fetched = false
    }

    /** Fetches the branches unless they are already here. */
    fun getBranches(callBack: RequestCallBack?) {
        if (fetched) return
        RetrofitClient.apiInterface.getBranches().enqueueFor(callBack) {
            fetched = true
            branches.value = it.data.orEmpty()
        }
    }

    fun name(id: Int): String = branches.value.orEmpty().firstOrNull { it.id == id }?.name ?: ""
}
