/*
 * Callbacks a deals list raises: a tapped trade, the close action of a positions or orders header
 * with its filtered trades, and select-all with a row index.
 */
package com.lanredor.arktrader.interfaces

import com.lanredor.arktrader.data.model.Trade

interface DealsItemClickListener {
    fun onCellClickListener(trade: Trade)
}

interface PositionHeaderClickListener {
    fun onCloseClickListener(filteredPositions: List<Trade>)
}

interface OrderHeaderClickListener {
    fun onOrderCloseClickListener(filteredPositions: List<Trade>)
}

interface DealsSelectAllClickListener {
    fun onSelectAllClickListener(trade: Trade, position: Int)
}
