package com.lanredor.arktrader.data.model

data class AmountUnit(val id: Int = 0, val name: String = "", val factor: Double = 1.0)
