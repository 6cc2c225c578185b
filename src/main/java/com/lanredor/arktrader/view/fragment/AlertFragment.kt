/*
 * Lists the logged-in user's price alerts in a RecyclerView. TextRowsAdapter builds each row from
 * the symbol, price type, condition and price, plus a line saying reached or waiting, and the
 * second lambda flags the reached ones. The list is fetched on resume and whenever the fragment is
 * unhidden, and each response replaces the adapter's items wholesale.
 */
package com.lanredor.arktrader.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.api.RetrofitClient
import com.lanredor.arktrader.data.api.enqueueFor
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.model.Alert
import com.lanredor.arktrader.view.adapter.TextRowsAdapter
import com.lanredor.arktrader.data.api.RequestCallBack

/**
 * The account's price alerts, fetched each time the screen shows (also on coming back from
 * AddAlertActivity); reached ones in bold.
 */
class AlertFragment : BaseFragment() {
    /**
     * The adapter belongs to the fragment, not the view, so its items outlive a recreated
     * RecyclerView until the next fetch replaces them.
     */
    private val adapter = TextRowsAdapter<Alert>({
        "${it.symbolName}  ${it.priceType} ${it.condition} ${it.price}\n" + getString(if (it.reached) R.string.alert_reached else R.string.alert_waiting)
    }, { it.reached })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        title = getString(R.string.alerts)
        toolBar()?.text = title
        return RecyclerView(inflater.context).apply {
            id = R.id.rv_alerts
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = this@AlertFragment.adapter
        }
    }

    override fun onResume() {
        super.onResume()
        // A hidden fragment skips the fetch here, because onHiddenChanged loads the list when it
        // is shown again.
        if (!isHidden) loadAlerts()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) loadAlerts()
    }

    private fun loadAlerts() {
        RetrofitClient.apiInterface.getAlerts(AppManager.instance.loggedInUserId).enqueueFor(object : RequestCallBack {
            // The message is not needed: the data lambda passed to enqueueFor fills the list.
            override fun onSuccess(message: String) {}
            override fun onFailure(th: Throwable) = AppManager.instance.showError(th, null)
        }) { adapter.items = it.data }
    }

    override fun screenId(): Long = Constants.NAV_ID_ALERT
}
