package com.lanredor.arktrader.data.global

/**
 * Direction of a price's last move.
 */
enum class ChangeStatus {
    NO_CHANGE,
    UP,
    DOWN
}
