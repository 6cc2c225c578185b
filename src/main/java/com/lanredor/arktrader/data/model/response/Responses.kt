/*
 * Defines the bodies the API answers with, all derived from BaseResponse so each carries a message
 * beside its typed data. Every field has a default, so each class can be built with no arguments.
 * Repositories read data and hand message on to their callbacks, as CurrencyPolicyRepository does.
 */
package com.lanredor.arktrader.data.model.response

import com.lanredor.arktrader.data.model.CurrencyPolicy
import com.lanredor.arktrader.data.model.FS
import com.lanredor.arktrader.data.model.GenericPolicy
import com.lanredor.arktrader.data.model.History
import com.lanredor.arktrader.data.model.Mail
import com.lanredor.arktrader.data.model.SoukItem
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.data.model.Trade
import com.lanredor.arktrader.data.model.User

/**
 * Bodies of the API's answers. Every answer carries a message; an empty one means plain success.
 */
open class BaseResponse(val message: String = "")

/**
 * termsAccepted defaults to true and userTypeId to 1, so these are the values when built without
 * arguments.
 */
class LoginResponse(
    val token: String = "",
    val loggedInUserId: String = "",
    val userTypeId: Int = 1,
    val accounts: List<User> = emptyList(),
    val termsAccepted: Boolean = true,
    val forceChangePw: Boolean = false,
    val twoFactorAuthenticationEnabled: Boolean = false,
    val canTransferMoney: Boolean = false,
    val canTransferPosition: Boolean = false,
    val creditLoanPercentage: Double = 0.0,
    val gmtOffset: Double = 0.0
) : BaseResponse()

class GetSymbolsResponse(val data: List<Symbol> = emptyList()) : BaseResponse()
class GetCurrencyPoliciesResponse(val data: List<CurrencyPolicy> = emptyList()) : BaseResponse()
class GetTradesResponse(val data: List<Trade> = emptyList()) : BaseResponse()
/**
 * FS and GenericPolicy arrive nullable; FSRepository.getFS swaps a null data for a fresh FS.
 */
class GetFSResponse(val data: FS? = null) : BaseResponse()
class GetGenericPolicyResponse(val data: GenericPolicy? = null) : BaseResponse()
class GetHistoryResponse(val data: List<History> = emptyList()) : BaseResponse()
class GetMailResponse(val data: List<Mail> = emptyList()) : BaseResponse()
/**
 * The mail body arrives as a bare string; MailBodyCallback hands it on as its success message.
 */
class GetMailBodyResponse(val data: String = "") : BaseResponse()
class GetAlertsResponse(val data: List<com.lanredor.arktrader.data.model.Alert> = emptyList()) : BaseResponse()
class GetCalendarResponse(val data: List<com.lanredor.arktrader.data.model.EconomicEvent> = emptyList()) : BaseResponse()
class GetSoukItemsResponse(val data: List<SoukItem> = emptyList()) : BaseResponse()

class TwoFactorData(val secretCode: String = "", val qrCodeImage: String = "")
class Profile(val userName: String = "", val accountId: String = "", val accounts: List<String> = emptyList())
class ProfileResponse(val data: Profile = Profile()) : BaseResponse()
class Update2faResponse(val data: TwoFactorData = TwoFactorData()) : BaseResponse()
class GetChartDataResponse(val data: List<com.lanredor.arktrader.data.model.Candle> = emptyList()) : BaseResponse()
class GetNewsResponse(val data: String = "") : BaseResponse()
