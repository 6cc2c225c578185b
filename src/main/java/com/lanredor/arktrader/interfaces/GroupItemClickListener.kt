/*
 * Callback a symbol list raises with the symbol of the tapped row.
 */
package com.lanredor.arktrader.interfaces

import com.lanredor.arktrader.data.model.Symbol

interface GroupItemClickListener {
    fun onCellClickListener(symbol: Symbol)
}
