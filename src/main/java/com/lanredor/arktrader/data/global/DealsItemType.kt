package com.lanredor.arktrader.data.global

/**
 * Row kinds of the deals list (Trade.itemType and the adapter's view types).
 */
object DealsItemType {
    const val TYPE_POSITION_HEADER = 1
    const val TYPE_POSITION = 2
    const val TYPE_ORDER_HEADER = 3
    const val TYPE_ORDER = 4
}
