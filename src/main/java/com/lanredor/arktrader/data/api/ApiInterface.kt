package com.lanredor.arktrader.data.api

import com.lanredor.arktrader.data.model.AmountUnit
import com.lanredor.arktrader.data.model.Branch
import com.lanredor.arktrader.data.model.CreditLoan
import com.lanredor.arktrader.data.model.DataModel
import com.lanredor.arktrader.data.model.DepositRequest
import com.lanredor.arktrader.data.model.PublicSetting
import com.lanredor.arktrader.data.model.RequestForm
import com.lanredor.arktrader.data.model.TransferForm
import com.lanredor.arktrader.data.model.response.BaseResponse
import com.lanredor.arktrader.data.model.response.DataResponse
import com.lanredor.arktrader.data.model.response.GetAlertsResponse
import com.lanredor.arktrader.data.model.response.GetCalendarResponse
import com.lanredor.arktrader.data.model.response.GetChartDataResponse
import com.lanredor.arktrader.data.model.response.GetCurrencyPoliciesResponse
import com.lanredor.arktrader.data.model.response.GetFSResponse
import com.lanredor.arktrader.data.model.response.GetGenericPolicyResponse
import com.lanredor.arktrader.data.model.response.GetHistoryResponse
import com.lanredor.arktrader.data.model.response.GetMailBodyResponse
import com.lanredor.arktrader.data.model.response.GetMailResponse
import com.lanredor.arktrader.data.model.response.GetNewsResponse
import com.lanredor.arktrader.data.model.response.GetSoukItemsResponse
import com.lanredor.arktrader.data.model.response.GetSymbolsResponse
import com.lanredor.arktrader.data.model.response.GetTradesResponse
import com.lanredor.arktrader.data.model.response.LoginResponse
import com.lanredor.arktrader.data.model.response.ProfileResponse
import com.lanredor.arktrader.data.model.response.Update2faResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The trading server's REST API (relative to the selected server's base URL).
 */
interface ApiInterface {
    @POST("v1/login")
    fun login(@Body form: DataModel.LoginForm): Call<LoginResponse>

    @POST("v1/login/otp")
    fun verifyOTP(@Body form: DataModel.LoginForm): Call<LoginResponse>

    @POST("v1/logout")
    fun logout(): Call<BaseResponse>

    @POST("v1/user/2fa")
    fun update2FA(@Body form: DataModel.TwoFactorForm): Call<Update2faResponse>

    @POST("v1/user/2fa/verify")
    fun verify2FA(@Body form: DataModel.TwoFactorForm): Call<BaseResponse>

    @POST("v1/user/delete")
    fun deleteMyUser(@Body form: DataModel.LoginForm): Call<BaseResponse>

    @POST("v1/user/password")
    fun changePassword(@Body form: DataModel.ChangePasswordForm): Call<BaseResponse>

    @GET("v1/user/profile")
    fun getProfile(): Call<ProfileResponse>

    @GET("v1/heartbeat")
    fun heartbeat(): Call<BaseResponse>

    @POST("v1/terms/accept")
    fun acceptTerms(): Call<BaseResponse?>

    @GET("v1/news/public")
    fun getPublicNews(): Call<GetNewsResponse>

    @GET("v1/news/private")
    fun getPrivateNews(): Call<GetNewsResponse>

    @GET("v1/symbols")
    fun getSymbols(): Call<GetSymbolsResponse>

    @GET("v1/policies/currency")
    fun getCurrencyPolicies(): Call<GetCurrencyPoliciesResponse>

    @GET("v1/policies/generic")
    fun getGenericPolicy(): Call<GetGenericPolicyResponse>

    @GET("v1/souk/items")
    fun getSoukItems(): Call<GetSoukItemsResponse>

    @GET("v1/souk/cart")
    fun getCartItems(@Query("userId") userId: String): Call<GetSoukItemsResponse>

    @GET("v1/settings/public")
    fun getPublicSettings(): Call<List<PublicSetting>>

    @GET("v1/amountunits")
    fun getAmountUnits(): Call<List<AmountUnit>>

    @GET("v1/fs")
    fun getFS(@Query("userId") userId: String): Call<GetFSResponse>

    @GET("v1/positions")
    fun getPositions(@Query("userId") userId: String): Call<GetTradesResponse>

    @GET("v1/orders")
    fun getOrders(@Query("userId") userId: String): Call<GetTradesResponse>

    @POST("v1/trades/market")
    fun newMarket(@Body forms: List<DataModel.MarketForm>): Call<BaseResponse>

    @POST("v1/orders/entry")
    fun newEntryOrder(@Body forms: List<DataModel.EntryOrderForm>): Call<BaseResponse>

    @POST("v1/trades/close")
    fun closeMarket(@Body forms: List<DataModel.CloseMarketForm>): Call<BaseResponse>

    @POST("v1/trades/hedge")
    fun closeByHedge(@Body forms: List<DataModel.CloseByHedgeForm>): Call<BaseResponse>

    @POST("v1/orders/sltp")
    fun createSltp(@Body forms: List<DataModel.SltpOrderForm>): Call<BaseResponse>

    @PUT("v1/orders/entry/{orderId}")
    fun updateEntry(@Path("orderId") orderId: String, @Body form: DataModel.UpdateEntryForm): Call<BaseResponse>

    @PUT("v1/orders/sltp")
    fun updateSltp(@Body form: DataModel.UpdateSltpForm): Call<BaseResponse>

    @POST("v1/orders/entry/cancel")
    fun cancelEntry(@Body orderIds: List<Long>): Call<BaseResponse>

    @POST("v1/orders/sltp/cancel")
    fun cancelSltp(@Body orderIds: List<Long>): Call<BaseResponse>

    @GET("v1/chart/{currencyId}")
    fun getChartData(
        @Path("currencyId") currencyId: String,
        @Query("period") period: String,
        @Query("offsetDate") offsetDate: String,
        @Query("limit") limit: Long,
        @Query("withCandle") withCandle: Boolean
    ): Call<GetChartDataResponse>

    @GET("v1/history/{userId}")
    fun getHistories(
        @Path("userId") userId: String,
        @Query("fromDate") fromDate: String,
        @Query("toDate") toDate: String,
        @Query("withMoney") withMoney: Boolean
    ): Call<GetHistoryResponse>

    @GET("v1/mails")
    fun getMails(@Query("fromDate") fromDate: String, @Query("toDate") toDate: String): Call<GetMailResponse>

    @GET("v1/mails/{mailId}")
    fun getMailBody(@Path("mailId") mailId: String): Call<GetMailBodyResponse>

    @POST("v1/mails/read")
    fun readMail(@Body form: DataModel.UpdateMailFrom): Call<BaseResponse>

    @GET("v1/branches")
    fun getBranches(): Call<DataResponse<List<Branch>>>

    @GET("v1/requests/cash")
    fun getCashRequests(@Query("userId") userId: String): Call<DataResponse<List<CreditLoan>>>

    @POST("v1/requests/cash")
    fun addCashRequest(@Body form: RequestForm): Call<BaseResponse>

    @GET("v1/requests/loans")
    fun getCreditLoans(@Query("userId") userId: String): Call<DataResponse<List<CreditLoan>>>

    @POST("v1/requests/loans")
    fun addCreditLoan(@Body form: RequestForm): Call<BaseResponse>

    @GET("v1/requests/deposits")
    fun getDepositRequests(@Query("userId") userId: String): Call<DataResponse<List<DepositRequest>>>

    @POST("v1/requests/deposits")
    fun addDepositRequest(@Body form: RequestForm): Call<BaseResponse>

    @POST("v1/transfer")
    fun transfer(@Body form: TransferForm): Call<BaseResponse>

    @POST("v1/mails")
    fun sendMail(@Body form: DataModel.SendMailForm): Call<BaseResponse>

    @GET("v1/alerts")
    fun getAlerts(@Query("userId") userId: String): Call<GetAlertsResponse>

    @POST("v1/alerts")
    fun addAlert(@Query("userId") userId: String, @Body form: DataModel.AlertForm): Call<BaseResponse>

    @GET("v1/calendar")
    fun getCalendar(): Call<GetCalendarResponse>
}
