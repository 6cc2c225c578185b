package com.lanredor.arktrader.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.model.History
import com.lanredor.arktrader.data.repository.HistoryRepository
import com.lanredor.arktrader.view.adapter.HistoryAdapter

/**
 * The account's closed deals and money moves.
 */
class HistoryFragment : BaseFragment() {
    val mAdapter = HistoryAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        title = getString(R.string.history)
        toolBar()?.text = title
        return RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = mAdapter
        }
    }

    fun setAdapterData() {
        mAdapter.setItems(HistoryRepository.mHistories)
    }

    fun clickFilter(view: View) = setAdapterData()

    fun clickHistoryPeriod(view: View) = setAdapterData()

    override fun screenId(): Long = Constants.NAV_ID_HISTORY
}
