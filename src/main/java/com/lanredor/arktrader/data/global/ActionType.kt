package com.lanredor.arktrader.data.global

/**
 * What the trade screen is opened for; value travels as the "ActionType" extra.
 */
enum class ActionType(val value: Int) {
    NEW_TRADE(1),
    CLOSE_POSITION(2),
    CLOSE_BY_HEDGE(3),
    MANAGE_POSITION(4),
    UPDATE_ENTRY(5),
    UPDATE_SLTP(6);

    companion object {
        fun from(value: Int): ActionType = values().firstOrNull { it.value == value } ?: NEW_TRADE
    }
}
