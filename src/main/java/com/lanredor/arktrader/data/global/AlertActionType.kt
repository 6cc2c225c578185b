package com.lanredor.arktrader.data.global

enum class AlertActionType {
    NEW_ALERT
}
