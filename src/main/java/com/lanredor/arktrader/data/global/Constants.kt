package com.lanredor.arktrader.data.global

/**
 * Screen identifiers: the drawer items' identifiers, the bottom bars' targets and the saved
 * LAST_SCREEN. The drawer lists its items in the order of these values.
 */
object Constants {
    const val NAV_ID_QUOTES = 1L
    const val NAV_ID_CHART = 2L
    const val NAV_ID_DEALS = 3L
    const val NAV_ID_NETDEALS = 4L
    const val NAV_ID_HISTORY = 5L
    const val NAV_ID_SOUK = 6L
    const val NAV_ID_ALERT = 7L
    const val NAV_ID_ACCOUNTS = 8L
    const val NAV_ID_CAL = 9L
    const val NAV_ID_NEWS = 10L
    const val NAV_ID_MAILS = 11L
    const val NAV_ID_TRANSFER = 12L
    const val NAV_ID_CASH = 13L
    const val NAV_ID_LOAN = 14L
    const val NAV_ID_DEPOSIT = 15L
    const val NAV_ID_DEPOSIT_REQUEST = 16L
    const val NAV_ID_WITHDRAW = 17L
    const val NAV_ID_PROFIT_CALCULATOR = 18L
    const val NAV_ID_MARGIN_CALCULATOR = 19L
    const val NAV_ID_SETTING = 20L
    const val NAV_ID_ABOUT = 21L
    const val NAV_ID_SUPPORT = 22L
    const val NAV_ID_SHARE = 23L
    const val NAV_ID_LOGOUT = 24L
}
