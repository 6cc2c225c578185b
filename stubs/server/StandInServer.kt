/*
 * Trading-server stand-in (not the real server): a small HTTP server on loopback (JDK HttpServer,
 * JSON with Gson) that serves the server list (GET /servers, records shaped like the app's
 * ServerRealm pointing at this server and at the local Redis), the app's REST API under /v1/ worked
 * out from the seed data and the live state, plain pages under /pages/ and the news feed under
 * /feeds/ (NewsFeed), also at the outside feed addresses that an http proxy setting sends here. It starts the quote feed that publishes ticks to Redis. Tests:
 * StandInServer.start(port) / stop(); StandInServer.state holds users, sessions, one-time codes
 * (state.otpCode("otp")) and prices.
 */
package server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object StandInServer {
    /** The state of the running stand-in; rebuilt from the seed on every start. */
    @Volatile lateinit var state: State; private set
    var port = 0; private set
    var redisUrl = ""; private set
    /** A loopback port that refuses connections (the second balance server of "ArkTrader Live"). */
    var deadPort = 0; private set
    private var http = listOf<HttpServer>()
    private var pool: ExecutorService? = null
    private var feed: QuoteFeed? = null
    private val gson = Gson()

    private class Html(val status: Int, val text: String, val type: String = "text/html; charset=utf-8")

    /** The areas' own endpoints (each in its own file); asked in turn after the core ones. */
    private val areas: List<Routes> = listOf(MailRoutes, TradeRoutes, MoneyRoutes, HistoryRoutes, AlertRoutes, CalendarRoutes, SettingsRoutes, SoukRoutes, ChartRoutes)

    private val FLAGS = listOf(
        "enableEditEmailTelePass", "enableEditProfile", "externalDeposit", "forceHideFromUniversal", "forceShow",
        "hasDedicatedMobile", "hideChartTrading", "hideChart", "hideSLTP", "hideMarketTradingCloseTab",
        "hideBuyStopSellStop", "showCloseItems", "showHedgeItems", "showDuplicateItems", "commissionAsPremium",
        "hideCopyrights", "hideOneClick", "hideSLTPOnMarket", "hideValueToggles", "isExternalChangePW",
        "isExternalDemoURL", "isExternalDepositURL", "isExternalForgetPW", "isExternalRealURL",
        "isExternalSupportURL", "isExternalWithdrawURL", "isSimpleQuotes", "simpleSignup",
    )
    private val PAGES = mapOf(
        "chart" to ("Chart" to ChartRoutes.PAGE),
        "support" to ("Support" to "<p>Write to support@localhost or call the desk during trading hours.</p>"),
        "help" to ("Help" to "<p>Pick a symbol in Quotes, tap Buy or Sell, set the amount and confirm.</p>"),
        "privacy" to ("Privacy policy" to "<p>We keep your account data only to run your trading account.</p>"),
        "eula" to ("Terms of use" to "<p>Trading carries risk. By using ArkTrader you accept these terms.</p>"),
        "deposit" to ("Deposit" to "<p>Fund your account by card or bank transfer.</p>"),
        "withdraw" to ("Withdraw" to "<p>Withdraw funds to your registered bank account.</p>"),
    )

    @Synchronized
    fun start(port: Int = 8780, redisUrl: String = "redis://localhost:6379") {
        stop()
        state = seedState()
        areas.forEach { it.reset(state) }
        this.redisUrl = redisUrl
        deadPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        // Listen on every address "localhost" resolves to, so clients reach it whichever they try.
        val addresses = InetAddress.getAllByName("localhost").distinct()
        val servers = mutableListOf(HttpServer.create(InetSocketAddress(addresses[0], port), 0))
        this.port = servers[0].address.port
        addresses.drop(1).forEach { a -> runCatching { servers += HttpServer.create(InetSocketAddress(a, this.port), 0) } }
        val executor = Executors.newCachedThreadPool { r -> Thread(r, "stand-in-http").apply { isDaemon = true } }
        servers.forEach { it.createContext("/") { ex -> handle(ex) }; it.executor = executor; it.start() }
        http = servers; pool = executor
        feed = QuoteFeed(state, redisUrl).also { it.start() }
        println("[stand-in] trading server on http://localhost:${this.port}/ (list: /servers), prices to $redisUrl")
    }

    @Synchronized
    fun stop() {
        feed?.stop(); feed = null
        http.forEach { it.stop(0) }; http = emptyList()
        pool?.shutdownNow(); pool = null
    }

    /** Args: [port] [redisUrl]. Starts the stand-in and blocks. */
    @JvmStatic
    fun main(args: Array<String>) {
        start(args.getOrNull(0)?.toInt() ?: 8780, args.getOrNull(1) ?: "redis://localhost:6379")
        Runtime.getRuntime().addShutdownHook(Thread { stop() })
        Thread.currentThread().join()
    }

    private fun handle(ex: HttpExchange) {
        var status = 200
        var type = "application/json; charset=utf-8"
        val text = try {
            when (val r = route(ex)) {
                is Html -> { status = r.status; type = r.type; r.text }
                else -> gson.toJson(r as JsonElement)
            }
        } catch (f: Fail) {
            status = f.status; message(f.message.orEmpty()).toString()
        } catch (e: Exception) {
            e.printStackTrace(); status = 500; message("Server error: $e").toString()
        }
        if (status >= 400) println("[stand-in] ${ex.requestMethod} ${ex.requestURI} -> $status $text")
        val bytes = text.toByteArray()
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange): Any {
        val method = ex.requestMethod
        // A request through the http proxy setting names the whole address: an outside feed this
        // stand-in serves, or a host out of reach.
        val uri = ex.requestURI
        val path = (if (uri.isAbsolute) NewsFeed.OUTSIDE[uri.toString()] ?: throw Fail(502, "Unreachable: $uri") else uri.path).trimEnd('/').ifEmpty { "/" }
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "").take(2).map { s -> URLDecoder.decode(s, "UTF-8") }
            k to v
        }
        if (method == "GET" && path == "/servers") return serverList()
        if (path.startsWith("/pages/")) return page(path.removePrefix("/pages/"))
        if (method == "GET" && path.startsWith("/feeds/")) return synchronized(state) { NewsFeed.feed(path, "http://localhost:$port/", state.publicNews.toList()) }
            ?.let { (type, text) -> Html(200, text, type) } ?: throw Fail(404, "Not found: $path")
        if (!path.startsWith("/v1/")) throw Fail(404, "Not found: $path")
        val text = ex.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
        val body = if (text.isBlank()) null else try { JsonParser.parseString(text) } catch (e: Exception) { throw Fail(400, "Malformed request body") }
        val form = body?.takeIf { it.isJsonObject }?.asJsonObject
        when ("$method $path") {
            "POST /v1/login" -> return login(form, withCode = false)
            "POST /v1/login/otp" -> return login(form, withCode = true)
        }
        val auth = ex.requestHeaders.getFirst("Authorization").orEmpty()
        val session = state.session(auth.removePrefix("Bearer ").trim().takeIf { auth.startsWith("Bearer ") })
            ?: throw Fail(401, "Session expired")
        val user = session.user
        fun account(): Account {
            val id = query["userId"] ?: throw Fail(400, "userId is required")
            return user.accounts.firstOrNull { it.id == id } ?: throw Fail(403, "Unknown account: $id")
        }
        return synchronized(state) {
            when ("$method $path") {
                "POST /v1/logout" -> { state.sessions.remove(session.token); message("") }
                "GET /v1/heartbeat" -> message("")
                "POST /v1/terms/accept" -> { user.termsAccepted = true; message("Terms and conditions accepted") }
                "GET /v1/symbols" -> data(JsonArray().apply { state.groups.forEach { add(groupJson(it)) }; state.symbols.forEach { add(symbolJson(it)) } })
                "GET /v1/policies/currency" -> data(JsonArray().apply { state.symbols.filter { it.tradable }.forEach { add(policyJson(it)) } })
                "GET /v1/policies/generic" -> data(obj("enableESouq" to user.enableESouq, "enableHedging" to user.enableHedging))
                "GET /v1/settings/public" -> JsonArray().apply { state.publicSettings.forEach { (k, v) -> add(obj("key" to k, "value" to v)) } }
                "GET /v1/amountunits" -> JsonArray().apply { state.amountUnits.forEach { (id, n, f) -> add(obj("id" to id, "name" to n, "factor" to f)) } }
                "GET /v1/fs" -> data(gson.toJsonTree(state.fs(account())))
                "GET /v1/positions" -> data(JsonArray().apply { account().positions.forEach { add(positionJson(it)) } })
                "GET /v1/orders" -> data(JsonArray().apply { account().orders.forEach { add(orderJson(it)) } })
                "GET /v1/news/public" -> data(JsonPrimitive(state.publicNews.joinToString("#")))
                "GET /v1/news/private" -> data(JsonPrimitive(user.notices.joinToString("#")))
                else -> Call(method, path, query, form, body, session).let { call -> areas.firstNotNullOfOrNull { it.handle(call) } }
                    ?: throw Fail(404, "No such endpoint: $method $path")
            }
        }
    }

    /** POST /v1/login and /v1/login/otp: checks the form, then opens a session. */
    private fun login(form: JsonObject?, withCode: Boolean): JsonElement {
        fun field(k: String) = form?.get(k)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        val name = field("userName"); val password = field("password")
        if (name.isBlank() || password.isEmpty()) throw Fail(400, "User name and password are required")
        val u = state.user(name)?.takeIf { it.password == password } ?: throw Fail(401, "Invalid user name or password")
        if (withCode) {
            val code = field("code").trim()
            if (u.otpCode == null || code != u.otpCode) throw Fail(401, "Invalid code")
            u.otpCode = null
        } else if (u.twoFactor) {
            state.drawOtp(u)
            throw Fail(403, "Required OTP verification")
        }
        val s = state.openSession(u)
        println("[stand-in] login ${u.userName} -> session ${s.token.take(8)}…")
        return obj(
            "message" to "", "token" to s.token, "loggedInUserId" to u.mainAccount.id, "userTypeId" to u.userTypeId,
            "termsAccepted" to u.termsAccepted, "forceChangePw" to u.forceChangePw,
            "twoFactorAuthenticationEnabled" to u.twoFactor, "canTransferMoney" to u.canTransferMoney,
            "canTransferPosition" to u.canTransferPosition, "creditLoanPercentage" to u.creditLoanPercentage,
            "gmtOffset" to u.gmtOffset,
        ).apply {
            add("accounts", JsonArray().apply { u.accounts.forEach { a ->
                add(obj(
                    "id" to a.id, "userName" to u.userName, "accountId" to a.id, "accountIdPrefix" to a.prefix,
                    "currencySign" to a.currencySign, "balance" to a.balance, "isPhysical" to a.isPhysical,
                    "demo" to a.demo, "enableDepositRequest" to a.enableDepositRequest, "enableCashDelivery" to a.enableCashDelivery,
                ))
            } })
        }
    }

    private fun serverList() = JsonArray().apply {
        val base = "http://localhost:$port/"
        for (sv in state.servers) add(obj(
            "companyName" to sv.companyName, "companyLogo" to "", "serverUrl" to base, "isSecure" to false,
            "androidBuild" to state.androidBuild, "androidURL" to base + "app.apk", "chartScript" to "",
            "helpURL" to base + "pages/help", "privacyURL" to base + "pages/privacy", "pricesChartURL" to base + "pages/chart",
            "supportURL" to base + "pages/support", "supportURLAndroid" to base + "pages/support", "eulaURL" to base + "pages/eula",
            "quotesOnlyUsers" to sv.quotesOnlyUsers, "quotesScriptIds" to sv.quotesScriptIds,
            "onlineDepositURL" to (if (sv.moneyPages) base + "pages/deposit" else ""),
            "onlineWithdrawURL" to (if (sv.moneyPages) base + "pages/withdraw" else ""), "externalChangePW" to "", "afterLoginMessage" to sv.afterLoginMessage,
        ).apply {
            val balance = listOf(base) + (if (sv.deadBalanceServer) listOf("http://localhost:$deadPort/") else emptyList())
            add("balanceServers", JsonArray().apply { balance.forEach { add(obj("URL" to it)) } })
            add("proxyServers", JsonArray().apply { add(obj("URL" to redisUrl)) })
            FLAGS.forEach { addProperty(it, it in sv.trueFlags) }
        })
    }

    private fun page(name: String): Html {
        val (title, body) = PAGES[name] ?: return Html(404, "<!DOCTYPE html><html><body><h1>Not found</h1></body></html>")
        return Html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head>" +
            "<body><h1>$title</h1>$body</body></html>")
    }

    private fun groupJson(g: Group) = obj(
        "id" to g.id, "name" to g.name, "description" to g.name, "parentId" to g.parentId,
        "currencyTypeId" to 2, "decimalDigits" to "0", "referenceCurrencyId" to 0,
    )

    fun symbolJson(s: SymbolRec) = obj(
        "id" to s.id, "name" to s.name, "description" to s.description, "parentId" to s.groupId, "currencyTypeId" to 1,
        "decimalDigits" to s.digits.toString(), "contractSize" to s.contractSize, "amountUnitId" to s.amountUnitId,
        "buyOnly" to !s.policy.sellOnly, "sellOnly" to !s.policy.buyOnly, "closed" to false,
        "directCalculation" to true, "refDirectCalculation" to s.refDirectCalculation, "referenceCurrencyId" to s.referenceCurrencyId,
        "bidSpread" to s.bidSpread, "askSpread" to s.askSpread,
        "bid" to s.bid, "ask" to s.ask, "low" to s.low, "high" to s.high, "serverTime" to s.time,
    )

    private fun policyJson(s: SymbolRec) = s.policy.let { p ->
        obj(
            "currencyId" to s.id, "minimumAmountPerDeal" to p.min, "maximumAmountPerDeal" to p.max, "jumpAmount" to p.jump,
            "limitOffset" to p.limitOffset, "stopOffset" to p.stopOffset, "limitOffsetTypeId" to 1, "stopOffsetTypeId" to 1,
            "requiredMarginTypeId" to p.marginType, "requiredMargin" to p.margin,
            "sellRequiredMarginType" to p.sellMarginType, "sellRequiredMargin" to p.sellMargin,
            "buyOnly" to !p.sellOnly, "sellOnly" to !p.buyOnly,
        )
    }

    /** A position as the app's Trade (ticketID > 0), priced from the live quote. */
    fun positionJson(p: Position) = obj(
        "ticketID" to p.ticket, "posTicketID" to p.ticket, "posType" to p.posType, "posCurrencyId" to p.symbolId,
        "amount" to p.amount, "posAmount" to p.amount, "posOpenAmount" to p.amount, "posClosedAmount" to 0.0,
        "posPrice" to p.price, "sl" to p.sl, "tp" to p.tp, "pl" to state.pl(p), "remainingAmount" to TradeRoutes.remaining(p).toString(),
        "positionType" to (if (p.posType == 1) "Buy" else "Sell"), "openTime" to p.openTime, "orderComment" to p.comment,
    ).apply { state.symbol(p.symbolId)?.let { add("script", symbolJson(it)) } }

    fun orderJson(o: Order) = obj(
        "orderId" to o.orderId, "posTicketID" to o.posTicket, "orderType" to o.orderType, "limitType" to o.limitType,
        "posCurrencyId" to o.symbolId, "stringFromLimitType" to TradeRoutes.limitName(o), "amount" to o.amount, "orderAmount" to o.amount, "orderPrice" to o.price,
        "sl" to o.sl, "tp" to o.tp, "expiryDate" to o.expiry, "orderComment" to o.comment, "openTime" to o.openTime,
    ).apply { state.symbol(o.symbolId)?.let { add("script", symbolJson(it)) } }
}
