/*
 * Each time it is shown, it builds one text row per symbol from TradesRepository.mPositions. It is
 * shown on onResume, and again whenever the GetOpenPositions notification fires while the fragment
 * is resumed. The observer is added in onResume and removed in onPause, so a paused fragment gets
 * no refresh. Every refresh sets a fresh ArrayAdapter on the ListView.
 */
package com.lanredor.arktrader.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.global.PosType
import com.lanredor.arktrader.data.repository.TradesRepository
import com.lanredor.arktrader.utils.NotificationService
import java.util.Observer

/**
 * Net deals: per symbol, the net open amount (buys less sells) and its average price, from the
 * open positions; refreshed when the positions are fetched again.
 */
class NetDealsFragment : BaseFragment() {
    private lateinit var list: ListView
    /**
     * The rebuild touches the ListView, so it is posted to the UI thread; once the fragment has no
     * activity, the notification does nothing.
     */
    private val refresh = Observer { _, _ -> activity?.runOnUiThread { show() } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        title = getString(R.string.net_deals)
        toolBar()?.text = title
        // The layout's root is the ListView itself; show() sets its adapter, so show() must not
        // run before this.
        list = inflater.inflate(R.layout.net_deals_fragment, container, false) as ListView
        return list
    }

    override fun onResume() {
        super.onResume()
        NotificationService.instance.addObserver("com.lanredor.arktrader.GetOpenPositions", refresh)
        // Draws from the positions already held, so the list is filled even before any new fetch
        // arrives.
        show()
    }

    override fun onPause() {
        super.onPause()
        NotificationService.instance.removeObserver("com.lanredor.arktrader.GetOpenPositions", refresh)
    }

    private fun show() {
        val app = AppManager.getInstance()
        // groupBy keeps first-seen order, so symbols appear in the order their first position has
        // in mPositions.
        val rows = TradesRepository.mPositions.groupBy { it.script.id }.values.map { positions ->
            val symbol = positions[0].script
            // BUY counts as a plus amount and any other type as minus, each paired with its price.
            val signed = positions.map { (if (it.posType == PosType.BUY.value) 1 else -1) * it.posOpenAmount to it.posPrice }
            val net = signed.sumOf { it.first }
            // The average is weighted by the signed amounts. For example, buy 3 at 10 and sell 1
            // at 12 give net 2 and (30 - 12) / 2 = 9. A zero net shows 0 rather than dividing by
            // zero.
            val average = if (net == 0.0) 0.0 else signed.sumOf { it.first * it.second } / net
            // A net of exactly zero is labelled buy.
            val side = getString(if (net >= 0) R.string.buy else R.string.sell)
            getString(R.string.net_deal_row, symbol.name, side, app.formatAmount(Math.abs(net)), symbol.formatPrice(average))
        }
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, rows)
    }

    override fun screenId(): Long = Constants.NAV_ID_NETDEALS
}
