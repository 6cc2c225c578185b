/*
 * Holds the server's public settings, replaced whole by each successful getPublicSettings before
 * its callback runs.
 */
package com.lanredor.arktrader.data.repository

import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.api.RetrofitClient
import com.lanredor.arktrader.data.api.enqueueFor
import com.lanredor.arktrader.data.model.PublicSetting

/**
 * The server's public settings, as key/value pairs.
 */
object PublicSettingRepository {
    var dataList: List<PublicSetting> = emptyList()

    /**
     * False when the list is empty, the key is absent or its value is null; "TRUE" also counts,
     * since the comparison ignores case.
     */
    val disableSLTPOnEntry: Boolean
        get() = dataList.firstOrNull { it.key == "disableSLTPOnEntry" }?.value.equals("true", true)

    fun getPublicSettings(callBack: RequestCallBack?) {
        RetrofitClient.apiInterface.getPublicSettings().enqueueFor(callBack) {
            dataList = it
            callBack?.onSuccess()
        }
    }
}
