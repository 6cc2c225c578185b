/*
 * Shows the economic calendar from the server in a RecyclerView. Each row has the time, currency
 * and event, then impact, actual, forecast and previous. The row flag is set only when impact
 * equals "High" exactly.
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
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.api.RetrofitClient
import com.lanredor.arktrader.data.api.enqueueFor
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.model.EconomicEvent
import com.lanredor.arktrader.view.adapter.TextRowsAdapter

/**
 * The week's economic events from the server, in time order; high-impact ones in bold.
 */
class EconomicCalFragment : BaseFragment() {
    private val adapter = TextRowsAdapter<EconomicEvent>({
        "${it.time}  ${it.currency}  ${it.event}\n" + getString(R.string.calendar_figures, it.impact, it.actual.ifEmpty { "-" }, it.forecast, it.previous)
    }, { it.impact == "High" })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        title = getString(R.string.economic_calendar)
        toolBar()?.text = title
        // The calendar is fetched once per view creation, not on unhiding. The request starts
        // before the RecyclerView exists, which works because the answer only sets items on the
        // adapter field.
        RetrofitClient.apiInterface.getCalendar().enqueueFor(object : RequestCallBack {
            // The message is not needed; the data lambda fills the list.
            override fun onSuccess(message: String) {}
            override fun onFailure(th: Throwable) = AppManager.instance.showError(th, null)
        }) { adapter.items = it.data }
        return RecyclerView(inflater.context).apply {
            id = R.id.rv_calendar
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = this@EconomicCalFragment.adapter
        }
    }

    override fun screenId(): Long = Constants.NAV_ID_CAL
}
