package com.lanredor.arktrader.data.model

/**
 * Request bodies of the trading API.
 */
class DataModel {
    data class MarketForm(
        val price: Double,
        val serverTime: String,
        val requestId: String,
        val posAmount: Double,
        val comment: String,
        val currencyId: Int,
        val posType: Int,
        val userId: Int,
        val sl: Double = 0.0,
        val tp: Double = 0.0
    )

    data class EntryOrderForm(
        val price: Double,
        val sl: Double?,
        val tp: Double?,
        val amount: Double,
        val comment: String,
        val currencyId: Int,
        val limitType: Int,
        val userId: Int,
        val expiry: String? = null
    )

    data class CloseMarketForm(
        val amount: Double,
        val price: Double,
        val comment: String,
        val serverTime: String,
        val ticketId: Long
    )

    data class CloseByHedgeForm(
        val amount: Double,
        val comment: String,
        val requestId: String,
        val ticketId: Long,
        val hedgeTicketId: Long
    )

    data class SltpOrderForm(
        val sl: Double?,
        val tp: Double?,
        val comment: String,
        val requestId: String,
        val ticketId: Long,
        val amount: Double,
        val expiry: String? = null
    )

    data class UpdateEntryForm(
        val sl: Double?,
        val tp: Double?,
        val comment: String,
        val price: Double,
        val amount: Double,
        val expiry: String? = null
    )

    data class UpdateSltpForm(
        val sl: Double?,
        val tp: Double?,
        val comment: String,
        val amount: Double,
        val ticketId: Long,
        val expiry: String? = null
    )

    data class UpdateMailFrom(val isRead: Boolean, val mailIds: List<Int>)

    data class SendMailForm(val to: String, val subject: String, val body: String)

    data class AlertForm(val currencyId: Int, val priceType: String, val condition: String, val price: Double)

    data class TwoFactorForm(val enable: Boolean, val code: String? = null)

    data class ChangePasswordForm(val oldPassword: String, val newPassword: String)

    data class LoginForm(val userName: String, val password: String, val code: String? = null)
}
