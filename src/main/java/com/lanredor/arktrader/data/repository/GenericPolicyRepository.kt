/*
 * Holds the server's generic policy as shared state that is unusable until the first successful
 * getGenericPolicy. That call stores the payload, or a default GenericPolicy when the payload is
 * null, and then marks the policy initialized. It also starts the souk catalogue fetch when eSouq
 * is enabled, posts GetGenericPolicy and then calls back. Until then, getGenericPolicyInstance
 * returns null.
 */
package com.lanredor.arktrader.data.repository

import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.api.RetrofitClient
import com.lanredor.arktrader.data.api.enqueueFor
import com.lanredor.arktrader.data.model.GenericPolicy
import com.lanredor.arktrader.utils.NotificationService

object GenericPolicyRepository {
    @JvmField
    var mGenericPolicy: GenericPolicy = GenericPolicy()

    @JvmField
    var isPolicyInitialized: Boolean = false

    fun isPolicyInitialized(): Boolean = isPolicyInitialized

    /**
     * Checks initialization first, so the default policy held before any fetch is never consulted.
     */
    val isEsoukEnabled: Boolean
        get() = isPolicyInitialized && mGenericPolicy.enableESouq

    fun getGenericPolicyInstance(): GenericPolicy? = if (isPolicyInitialized) mGenericPolicy else null

    fun getGenericPolicy(callBack: RequestCallBack?) {
        RetrofitClient.apiInterface.getGenericPolicy().enqueueFor(callBack) {
            mGenericPolicy = it.data ?: GenericPolicy()
            isPolicyInitialized = true
            // The quote action sheet's eSouk row needs the catalogue before the souk is opened.
            if (mGenericPolicy.enableESouq) SoukItemRepository.getCatalogue(null)
            NotificationService.instance.postNotification("com.lanredor.arktrader.GetGenericPolicy", null)
            callBack?.onSuccess(it.message)
        }
    }
}
