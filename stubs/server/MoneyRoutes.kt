/*
 * Trading-server stand-in (not the real server): the money endpoints of the app's ApiInterface —
 * the branches, the cash requests, credit loans and deposit requests stored per account (lists
 * answer from what is stored), and transfers of money or of a position's amount between a user's
 * accounts, which push "fs" (and "positions") to both accounts.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object MoneyRoutes : Routes {
    /** A request row; placeId is its branchId (cash, loans) or bankId (deposits). Status 0 pending, 1 approved, 2 rejected. */
    class Request(
        val id: Long, val date: String, val userId: String, val amount: Double, val placeId: Int, val comment: String,
        var status: Int = 0, var adminComment: String? = null,
    )

    val branches = listOf(1 to "Main branch", 2 to "City centre branch")
    /** Requests by kind ("cash", "loans", "deposits") and account id, oldest first. */
    val requests = mutableMapOf<String, MutableList<Request>>()
    private var nextId = 0L

    fun requests(kind: String, accountId: String) = requests.getOrPut("$kind/$accountId") { mutableListOf() }

    private fun date(daysAgo: Long = 0) =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date(System.currentTimeMillis() - daysAgo * 86_400_000))

    override fun reset(state: State) {
        requests.clear(); nextId = 9000
        requests("loans", "1001") += Request(++nextId, date(12), "1001", 1_000.0, 1, "Working capital", 1, "Paid to your account")
        requests("deposits", "1001") += Request(++nextId, date(5), "1001", 2_000.0, 2, "Bank transfer ref 4411", 2, "No transfer received")
    }

    override fun handle(call: Call): JsonElement? {
        val kind = call.path.removePrefix("/v1/requests/")
        return when {
            call.key == "GET /v1/branches" -> data(JsonArray().apply { branches.forEach { (id, n) -> add(obj("id" to id, "name" to n)) } })
            call.path.startsWith("/v1/requests/") && kind in setOf("cash", "loans", "deposits") ->
                if (call.method == "GET") data(JsonArray().apply { requests(kind, call.account().id).forEach { add(json(it, kind)) } })
                else add(call, kind)
            call.key == "POST /v1/transfer" -> transfer(call)
            else -> null
        }
    }

    private fun Call.own(field: String) = user.accounts.firstOrNull { it.id == field(field) } ?: throw Fail(403, "Unknown account: ${field(field)}")

    private fun Call.amount() = field("amount").toDoubleOrNull()?.takeIf { it > 0 } ?: throw Fail(400, "The amount must be above zero")

    private fun money(v: Double) = "%,.2f".format(Locale.ENGLISH, v)

    private fun add(call: Call, kind: String): JsonElement {
        val a = call.own("userId")
        val amount = call.amount()
        val place = call.field(if (kind == "deposits") "bankId" else "branchId").toIntOrNull()
        if (branches.none { it.first == place }) throw Fail(400, "Choose a branch")
        val free = StandInServer.state.fs(a)["freeMargin"] as Double
        when (kind) {
            "cash" -> if (!a.enableCashDelivery) throw Fail(403, "Cash delivery is not enabled for this account")
                else if (amount > free) throw Fail(400, "Not enough free margin (${money(free)})")
            "loans" -> (a.balance * call.user.creditLoanPercentage / 100).let { max ->
                if (amount > max) throw Fail(400, "A loan can be at most ${money(max)}")
            }
            "deposits" -> if (!a.enableDepositRequest) throw Fail(403, "Deposit requests are not enabled for this account")
        }
        requests(kind, a.id) += Request(++nextId, date(), a.id, amount, place!!, call.field("comment"))
        return message("Request ${nextId} sent")
    }

    private fun json(r: Request, kind: String) = obj(
        "requestId" to r.id, "requestDate" to r.date, "comment" to r.comment, "status" to r.status, "amount" to r.amount,
        "userId" to r.userId.toInt(), (if (kind == "deposits") "bankId" else "branchId") to r.placeId, "adminComment" to r.adminComment,
    )

    /** Money (no currencyId) or a symbol's position amount (currencyId) from one of the user's accounts to another. */
    private fun transfer(call: Call): JsonElement {
        val from = call.own("fromUserId"); val to = call.own("toUserId")
        if (from === to) throw Fail(400, "Choose two different accounts")
        val amount = call.amount()
        val symbolId = call.field("currencyId").toIntOrNull()
        if (symbolId == null) {
            if (!call.user.canTransferMoney) throw Fail(403, "Money transfers are not allowed")
            val free = StandInServer.state.fs(from)["freeMargin"] as Double
            if (amount > free) throw Fail(400, "Not enough free margin (${money(free)})")
            from.balance -= amount; to.balance += amount
        } else {
            if (!call.user.canTransferPosition) throw Fail(403, "Position transfers are not allowed")
            val held = from.positions.filter { it.symbolId == symbolId }
            if (held.sumOf { it.amount } < amount - 1e-9) throw Fail(400, "The position holds less than $amount")
            var left = amount
            for (p in held) {
                val part = minOf(left, p.amount)
                if (part <= 0) break
                p.amount -= part; left -= part
                if (p.amount < 1e-9) from.positions.remove(p)
                to.positions += Position(StandInServer.state.nextTicket.incrementAndGet(), symbolId, p.posType, part, p.price, date(), comment = "Transfer from ${from.id}")
            }
            push(from.id, "positions"); push(to.id, "positions")
        }
        push(from.id, "fs"); push(to.id, "fs")
        return message("Transferred")
    }
}
