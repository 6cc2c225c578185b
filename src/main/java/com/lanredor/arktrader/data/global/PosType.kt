package com.lanredor.arktrader.data.global

enum class PosType(val value: Int) {
    BUY(1),
    SELL(2)
}
