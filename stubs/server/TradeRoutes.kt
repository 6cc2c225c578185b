/*
 * Trading-server stand-in (not the real server): the trading endpoints of the app's ApiInterface
 * over each account's positions and orders (Account.positions/orders). Market orders fill at the
 * current quote with the account's spreads; pending orders wait until they are cancelled, modified
 * or sent to market; closes book their P/L into the balance. Amounts arrive in the symbol's amount
 * unit and are kept in base units (times the unit's factor). Every change is pushed to the app
 * ("positions", with the event whose sound the app plays, and "fs").
 */
package server

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.Instant
import kotlin.math.abs
import kotlin.math.roundToLong

object TradeRoutes : Routes {
    const val PLACED = "Your deal has been placed"
    const val NO_SELL_AT_LOSS = "No sell at loss"
    private val LIMIT_NAMES = listOf("SL/TP", "Buy Limit", "Buy Stop", "Sell Limit", "Sell Stop")
    private lateinit var state: State

    override fun reset(state: State) { this.state = state }

    override fun handle(call: Call): JsonElement? {
        val body = call.body?.takeIf { it.isJsonArray }?.asJsonArray
        val forms = body?.filter { it.isJsonObject }?.map { it.asJsonObject }.orEmpty()
        val changed = mutableSetOf<Account>()
        val answer = when {
            call.key == "POST /v1/trades/market" -> forms.map { market(call, it, changed) }.firstOrNull { it != PLACED } ?: PLACED
            call.key == "POST /v1/orders/entry" -> forms.forEach { changed += entry(call, it) }.let { PLACED }
            call.key == "POST /v1/trades/close" -> forms.map { close(call, it, changed) }.firstOrNull { it.isNotEmpty() } ?: ""
            call.key == "POST /v1/trades/hedge" -> forms.forEach { changed += hedge(call, it) }.let { "" }
            call.key == "POST /v1/orders/sltp" -> forms.forEach { f ->
                val (a, p) = find(call, "position", f.long("ticketId")) { it.positions.firstOrNull { p -> p.ticket == f.long("ticketId") } }
                sltp(a, p, f, f.num("amount") * factor(symbol(p.symbolId)), Order(state.nextTicket.incrementAndGet(), p.symbolId, 5, 0, 0.0, 0.0, posTicket = p.ticket, comment = f.text("comment"), openTime = now()))
                changed += a
            }.let { "" }
            call.key == "PUT /v1/orders/sltp" -> call.form!!.let { f ->
                val (a, o) = order(call, f.long("ticketId"), sltp = true)
                val p = a.positions.first { it.ticket == o.posTicket }
                changed += sltp(a, p, f, f.num("amount") * factor(symbol(p.symbolId)), o)
                ""
            }
            call.method == "PUT" && call.path.startsWith("/v1/orders/entry/") -> call.form!!.let { f ->
                val (a, o) = order(call, call.path.substringAfterLast('/').toLongOrNull() ?: 0, sltp = false)
                val s = symbol(o.symbolId)
                checkAmount(s, f.num("amount")); checkEntryPrice(s, o.limitType, f.num("price"))
                o.amount = f.num("amount") * factor(s); o.price = f.num("price"); o.sl = f.num("sl"); o.tp = f.num("tp")
                o.expiry = f.text("expiry").ifEmpty { null }
                changed += a; ""
            }
            call.key == "POST /v1/orders/entry/cancel" || call.key == "POST /v1/orders/sltp/cancel" -> {
                val ids = body?.map { it.asLong } ?: throw Fail(400, "Order ids are required")
                // An order already gone (closed with its position) counts as cancelled.
                ids.forEach { id -> runCatching { order(call, id, sltp = "sltp" in call.path) }.getOrNull()?.let { (a, o) -> a.orders -= o; changed += a } }
                ""
            }
            else -> return null
        }
        // The app plays the sound of the pushed event (SoundManager's kinds).
        val event = when {
            "cancel" in call.path -> "cancelorder"
            call.path.startsWith("/v1/trades/market") -> "newposition"
            call.path.startsWith("/v1/trades/") -> "closeposition"
            call.method == "PUT" -> "updateorder"
            else -> "neworder"
        }
        changed.forEach { push(it.id, "positions", obj("event" to event)); push(it.id, "fs") }
        return message(answer)
    }

    /** The amount of a position that no SL/TP order covers yet (as the app's remainingAmount). */
    fun remaining(p: Position): Double =
        round(p.amount - state.users.flatMap { it.accounts }.flatMap { it.orders }.filter { it.posTicket == p.ticket }.sumOf { it.amount })

    /** The order's kind as the app names it ("Buy Limit" ... ; "SL/TP" for orderType 5). */
    fun limitName(o: Order): String = if (o.orderType == 5) LIMIT_NAMES[0] else LIMIT_NAMES.getOrElse(o.limitType) { "" }

    private fun JsonObject.num(k: String) = get(k)?.takeIf { it.isJsonPrimitive }?.asDouble ?: 0.0
    private fun JsonObject.long(k: String) = num(k).toLong()
    private fun JsonObject.text(k: String) = get(k)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
    private fun now() = TIME_FORMAT.format(Instant.now())
    private fun round(v: Double) = (v * 1e8).roundToLong() / 1e8
    private fun symbol(id: Int) = state.symbol(id) ?: throw Fail(404, "Unknown symbol: $id")

    /** The factor of the symbol's amount unit (0 or unknown counts as 1). */
    private fun factor(s: SymbolRec) = state.amountUnits.firstOrNull { it.first == s.amountUnitId }?.third?.takeIf { it != 0.0 } ?: 1.0

    /** The first of the user's accounts where pick finds the thing, with it. */
    private fun <T : Any> find(call: Call, what: String, id: Long, pick: (Account) -> T?): Pair<Account, T> {
        for (a in call.user.accounts) pick(a)?.let { return a to it }
        throw Fail(404, "Unknown $what: $id")
    }

    private fun order(call: Call, id: Long, sltp: Boolean) =
        find(call, "order", id) { a -> a.orders.firstOrNull { it.orderId == id && (it.orderType == 5) == sltp } }

    /** The policy's amount rules: from its minimum to its maximum, in whole steps of its jump. */
    private fun checkAmount(s: SymbolRec, amount: Double) {
        if (!s.tradable) throw Fail(400, "No trading policy for ${s.name}")
        val p = s.policy
        val steps = amount / p.jump
        if (amount < p.min || amount > p.max || abs(steps - steps.roundToLong()) > 1e-6)
            throw Fail(400, "The amount must be from ${p.min} to ${p.max} in steps of ${p.jump}")
    }

    /** Limits wait below (buy) or above (sell) the market, stops beyond it, at least the policy's offset away. */
    private fun checkEntryPrice(s: SymbolRec, type: Int, price: Double) {
        val limit = s.policy.limitOffset * s.point; val stop = s.policy.stopOffset * s.point
        val ok = when (type) {
            1 -> price < s.askShown - limit; 2 -> price > s.askShown + stop
            3 -> price > s.bidShown + limit; 4 -> price < s.bidShown - stop
            else -> false
        }
        if (!ok) throw Fail(400, "The price of this order is on the wrong side of the market")
    }

    private fun market(call: Call, f: JsonObject, changed: MutableSet<Account>): String {
        val a = call.user.accounts.firstOrNull { it.id == f.long("userId").toString() } ?: throw Fail(403, "Unknown account: ${f.long("userId")}")
        val s = symbol(f.num("currencyId").toInt())
        val side = f.num("posType").toInt()
        checkAmount(s, f.num("posAmount"))
        val price = if (side == 1) s.askShown else s.bidShown
        // A physical account may not sell below the average price it bought at.
        val bought = a.positions.filter { it.symbolId == s.id && it.posType == 1 }
        if (a.isPhysical && side == 2 && bought.isNotEmpty() && price < bought.sumOf { it.price * it.amount } / bought.sumOf { it.amount })
            return NO_SELL_AT_LOSS
        val p = Position(state.nextTicket.incrementAndGet(), s.id, side, f.num("posAmount") * factor(s), price, now(), comment = f.text("comment"))
        if (state.margin(p) > state.fs(a)["freeMargin"] as Double) throw Fail(400, "Not enough free margin")
        a.positions += p; changed += a
        if (f.num("sl") > 0 || f.num("tp") > 0)
            sltp(a, p, f, p.amount, Order(state.nextTicket.incrementAndGet(), s.id, 5, 0, 0.0, 0.0, posTicket = p.ticket, openTime = now()))
        return PLACED
    }

    private fun entry(call: Call, f: JsonObject): Account {
        val a = call.user.accounts.firstOrNull { it.id == f.long("userId").toString() } ?: throw Fail(403, "Unknown account: ${f.long("userId")}")
        val s = symbol(f.num("currencyId").toInt())
        val type = f.num("limitType").toInt()
        checkAmount(s, f.num("amount")); checkEntryPrice(s, type, f.num("price"))
        a.orders += Order(
            state.nextTicket.incrementAndGet(), s.id, type, type, f.num("amount") * factor(s), f.num("price"), f.num("sl"), f.num("tp"),
            expiry = f.text("expiry").ifEmpty { null }, comment = f.text("comment"), openTime = now(),
        )
        return a
    }

    /** Sets the SL/TP order o of position p from form f (new or modified) for amount. */
    private fun sltp(a: Account, p: Position, f: JsonObject, amount: Double, o: Order): Account {
        val sl = f.num("sl"); val tp = f.num("tp")
        if (sl <= 0 && tp <= 0) throw Fail(400, "Set a stop loss or a take profit")
        val s = symbol(p.symbolId)
        val dir = if (p.posType == 1) 1 else -1
        val price = if (p.posType == 1) s.bidShown else s.askShown
        if (sl > 0 && (sl - price) * dir >= 0 || tp > 0 && (tp - price) * dir <= 0)
            throw Fail(400, "The stop loss or take profit is on the wrong side of the market")
        val free = remaining(p) + (if (o in a.orders) o.amount else 0.0)
        if (amount <= 0 || amount > free + 1e-9) throw Fail(400, "The amount must be more than 0 and at most ${round(free)}")
        o.amount = amount; o.sl = sl; o.tp = tp; o.expiry = f.text("expiry").ifEmpty { null }
        if (o !in a.orders) a.orders += o
        p.sl = sl; p.tp = tp
        return a
    }

    private fun close(call: Call, f: JsonObject, changed: MutableSet<Account>): String {
        val ticket = f.long("ticketId")
        val (a, p) = find(call, "position", ticket) { it.positions.firstOrNull { p -> p.ticket == ticket } }
        val s = symbol(p.symbolId)
        val amount = f.num("amount") * factor(s)
        if (amount <= 0 || amount > p.amount + 1e-9) throw Fail(400, "The amount must be more than 0 and at most ${p.amount}")
        if (a.isPhysical && p.posType == 1 && s.bidShown < p.price) return NO_SELL_AT_LOSS
        book(a, p, amount, state.pl(p) * amount / p.amount)
        changed += a
        return ""
    }

    private fun hedge(call: Call, f: JsonObject): Account {
        val (t1, t2) = f.long("ticketId") to f.long("hedgeTicketId")
        val (a, p) = find(call, "position", t1) { it.positions.firstOrNull { p -> p.ticket == t1 } }
        val h = a.positions.firstOrNull { it.ticket == t2 && it.symbolId == p.symbolId && it.posType != p.posType }
            ?: throw Fail(400, "Ticket $t2 does not hedge ticket $t1")
        val s = symbol(p.symbolId)
        val amount = f.num("amount") * factor(s)
        if (amount <= 0 || amount > minOf(p.amount, h.amount) + 1e-9) throw Fail(400, "The amount must be more than 0 and at most ${minOf(p.amount, h.amount)}")
        val (buy, sell) = if (p.posType == 1) p to h else h to p
        book(a, buy, amount, (sell.price - buy.price) * amount * s.contractSize * state.conversion(s, true))
        book(a, sell, amount, 0.0)
        return a
    }

    /** Books pl into the balance and takes amount off p; a closed position takes its SL/TP orders with it. */
    private fun book(a: Account, p: Position, amount: Double, pl: Double) {
        a.balance = round(a.balance + pl)
        p.amount = round(p.amount - amount)
        val linked = a.orders.filter { it.posTicket == p.ticket }
        if (p.amount <= 0) { a.positions -= p; a.orders -= linked.toSet() } else linked.forEach { it.amount = minOf(it.amount, p.amount) }
    }
}
