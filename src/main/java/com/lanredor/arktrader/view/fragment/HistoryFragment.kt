/*
 * Loads the account's history for a date range through HistoryRepository and shows it, filtered
 * and sorted, in a HistoryAdapter. The range comes from a period button, the custom-dates dialog,
 * or the seven-day default on view creation. load shows the range and requests whole days, and
 * each success reruns setAdapterData. The type filter and the sort preference act only in
 * setAdapterData on entries already fetched, so changing them sends no request.
 */
package com.lanredor.arktrader.view.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.repository.HistoryRepository
import com.lanredor.arktrader.view.adapter.HistoryAdapter
import com.lanredor.arktrader.view.adapter.chooseDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The account's closed deals and money moves in a period: the period buttons (today, week, month,
 * three months) or custom dates from the toolbar, the type filter from the toolbar, and the sort
 * by name or time (pref "isSortByName").
 */
class HistoryFragment : BaseFragment() {
    val mAdapter = HistoryAdapter()
    /** Index in R.array.history_types: all, deals, money moves. */
    private var typeFilter = 0
    private var tvPeriod: TextView? = null
    /**
     * Being a getter, this builds a new SimpleDateFormat on each use. Strict parsing rejects
     * impossible days such as a 30th of February instead of rolling them into March.
     */
    private val dayFormat get() = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).apply { isLenient = false }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        title = getString(R.string.history)
        toolBar()?.text = title
        val view = inflater.inflate(R.layout.history_fragment, container, false)
        view.findViewById<RecyclerView>(R.id.rv_history).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = mAdapter
        }
        tvPeriod = view.findViewById(R.id.tv_history_period)
        // Maps each period button to a number of days back; today passes 0, so from and to are the
        // same day.
        mapOf(R.id.btn_period_day to 0, R.id.btn_period_week to 7, R.id.btn_period_month to 30, R.id.btn_period_3months to 90)
            .forEach { (id, days) -> view.findViewById<View>(id).setOnClickListener { loadDays(days) } }
        loadDays(7)
        return view
    }

    /** From the start of the day [days] back to the end of today. */
    private fun loadDays(days: Int) {
        val c = Calendar.getInstance()
        // The end date is taken before the calendar is moved back.
        val to = dayFormat.format(c.time)
        c.add(Calendar.DAY_OF_MONTH, -days)
        load(dayFormat.format(c.time), to)
    }

    private fun load(from: String, to: String) {
        tvPeriod?.text = getString(R.string.history_period, from, to)
        // The appended times make the range run from midnight of the first day to the last second
        // of the last day.
        HistoryRepository.getHistories("$from 00:00:00", "$to 23:59:59", true, object : RequestCallBack {
            override fun onSuccess(message: String) = setAdapterData()
            override fun onFailure(th: Throwable) = AppManager.instance.showError(th, null)
        })
    }

    fun setAdapterData() {
        val deals = setOf("Buy", "Sell")
        val shown = HistoryRepository.mHistories.filter {
            // Filter 0 keeps everything and 1 keeps only Buy and Sell entries; any other value
            // keeps the rest, so 2 keeps only entries that are not deals.
            typeFilter == 0 || (typeFilter == 1) == (it.type in deals)
        }
        mAdapter.setItems(
            if (ATraderApp.prefs.pull("isSortByName", false)) shown.sortedWith(compareBy({ it.symbolName }, { it.time }))
            else shown.sortedByDescending { it.time }
        )
    }

    fun clickFilter(view: View) {
        chooseDialog(view.context, getString(R.string.menu_title_filter_type), resources.getStringArray(R.array.history_types).toList()) {
            typeFilter = it
            setAdapterData()
        }
    }

    /** Custom dates as yyyy-MM-dd; the "from" date may not come after the "to" date. */
    fun clickHistoryPeriod(view: View) {
        val form = LayoutInflater.from(view.context).inflate(R.layout.dialog_history_dates, null)
        AlertDialog.Builder(view.context).setTitle(R.string.menu_title_custom_time).setView(form)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val from = form.findViewById<EditText>(R.id.et_history_from).text.toString().trim()
                val to = form.findViewById<EditText>(R.id.et_history_to).text.toString().trim()
                // A blank or malformed date makes parse throw, which runCatching turns into null;
                // the !! covers parse returning null.
                val dates = runCatching { dayFormat.parse(from)!! to dayFormat.parse(to)!! }.getOrNull()
                // Equal dates pass and give a one-day range.
                if (dates == null || dates.first.after(dates.second))
                    Toast.makeText(view.context, R.string.history_dates_invalid, Toast.LENGTH_LONG).show()
                else load(from, to)
            }
            .setNegativeButton(android.R.string.cancel, null).show()
    }

    override fun screenId(): Long = Constants.NAV_ID_HISTORY
}
