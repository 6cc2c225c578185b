/*
 * Trading-server stand-in (not the real server): the price alerts of the app's ApiInterface, kept
 * per account (?userId=); each alert's "reached" is worked out from the symbol's live quote.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement

object AlertRoutes : Routes {
    class AlertRec(val id: Int, val symbolId: Int, val priceType: String, val condition: String, val price: Double)

    private val alerts = mutableMapOf<String, MutableList<AlertRec>>()
    private var nextId = 0

    override fun reset(state: State) {
        alerts.clear(); nextId = 900
        alerts["1001"] = mutableListOf(AlertRec(++nextId, 20, "Bid", ">=", 2_500.0))
    }

    /** The alerts of an account, oldest first. */
    fun of(accountId: String): List<AlertRec> = synchronized(StandInServer.state) { alerts[accountId].orEmpty().toList() }

    override fun handle(call: Call): JsonElement? = when (call.key) {
        "GET /v1/alerts" -> data(JsonArray().apply {
            alerts[call.account().id].orEmpty().forEach { a ->
                val s = StandInServer.state.symbol(a.symbolId) ?: return@forEach
                val now = if (a.priceType == "Bid") s.bidShown else s.askShown
                add(obj("id" to a.id, "currencyId" to a.symbolId, "symbolName" to s.name, "priceType" to a.priceType,
                    "condition" to a.condition, "price" to a.price, "reached" to (if (a.condition == ">=") now >= a.price else now <= a.price)))
            }
        })
        "POST /v1/alerts" -> {
            val account = call.account()
            val symbolId = call.field("currencyId").toIntOrNull()
            if (symbolId == null || StandInServer.state.symbol(symbolId) == null) throw Fail(400, "Unknown symbol")
            val priceType = call.field("priceType"); val condition = call.field("condition")
            if (priceType !in listOf("Bid", "Ask") || condition !in listOf(">=", "<=")) throw Fail(400, "Price type must be Bid or Ask and the condition >= or <=")
            val price = call.field("price").toDoubleOrNull()
            if (price == null || price <= 0) throw Fail(400, "The price must be above 0")
            alerts.getOrPut(account.id) { mutableListOf() } += AlertRec(++nextId, symbolId, priceType, condition, price)
            message("")
        }
        else -> null
    }
}
