/*
 * Trading-server stand-in (not the real server): the history endpoint of the app's ApiInterface
 * over per-account records of closed deals (profit from the symbol's contract size) and money
 * moves, dated back from the start.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object HistoryRoutes : Routes {
    class Rec(val ticket: Long, val symbol: String, val type: String, val amount: Double, val open: Double, val close: Double, val profit: Double, val time: String)

    private val records = mutableMapOf<String, MutableList<Rec>>()
    private const val MONEY = "Deposit|Withdraw"

    private fun date(hoursAgo: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date(System.currentTimeMillis() - hoursAgo * 3_600_000))

    private fun deal(state: State, account: String, ticket: Long, symbolId: Int, type: String, lots: Double, open: Double, close: Double, hoursAgo: Long) {
        val s = state.symbol(symbolId)!!
        val profit = Math.round((if (type == "Buy") close - open else open - close) * lots * s.contractSize * 100) / 100.0
        records.getOrPut(account) { mutableListOf() } += Rec(ticket, s.name, type, lots, open, close, profit, date(hoursAgo))
    }

    private fun money(account: String, ticket: Long, type: String, amount: Double, hoursAgo: Long) {
        records.getOrPut(account) { mutableListOf() } += Rec(ticket, "", type, amount, 0.0, 0.0, if (type == "Deposit") amount else -amount, date(hoursAgo))
    }

    /** Deals and money moves of the last three months (one of them older, so outside every period button). */
    override fun reset(state: State) {
        records.clear()
        money("1001", 600_001, "Deposit", 10_000.0, 24 * 120)
        money("1001", 600_002, "Deposit", 2_000.0, 24 * 40)
        deal(state, "1001", 600_003, 20, "Buy", 0.5, 2_310.00, 2_335.50, 24 * 20)
        money("1001", 600_004, "Withdraw", 500.0, 24 * 10)
        deal(state, "1001", 600_005, 11, "Sell", 1.0, 1.27400, 1.27150, 24 * 3)
        deal(state, "1001", 600_006, 10, "Buy", 2.0, 1.08600, 1.08450, 5)
        deal(state, "1002", 600_007, 21, "Buy", 1.0, 28.100, 28.400, 24 * 2)
    }

    override fun handle(call: Call): JsonElement? {
        if (call.method != "GET" || !call.path.startsWith("/v1/history/")) return null
        val account = call.path.removePrefix("/v1/history/")
        if (call.user.accounts.none { it.id == account }) throw Fail(403, "Unknown account: $account")
        val from = call.query["fromDate"]; val to = call.query["toDate"]
        if (from.isNullOrBlank() || to.isNullOrBlank()) throw Fail(400, "fromDate and toDate are required")
        val withMoney = call.query["withMoney"] == "true"
        // Dates are "yyyy-MM-dd HH:mm:ss", so they order as text.
        return data(JsonArray().apply {
            records[account].orEmpty().filter { it.time in from..to && (withMoney || !it.type.matches(Regex(MONEY))) }
                .sortedByDescending { it.time }.forEach {
                    add(obj("ticketId" to it.ticket, "symbolName" to it.symbol, "type" to it.type, "amount" to it.amount,
                        "openPrice" to it.open, "closePrice" to it.close, "profit" to it.profit, "time" to it.time))
                }
        })
    }
}
