/*
 * Trading-server stand-in (not the real server): the in-memory state it serves from — users and
 * their accounts (with per-account positions and orders), sessions and one-time codes, symbols with
 * their live quote, day range and price history — and the account arithmetic (P/L, margin, FS).
 */
package server

import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.pow
import kotlin.math.roundToLong

class Account(
    val id: String, val prefix: String, val currencySign: String,
    var balance: Double, var credit: Double = 0.0, var bonus: Double = 0.0,
    val isPhysical: Boolean = false, val demo: Boolean = false,
    val enableDepositRequest: Boolean = true, val enableCashDelivery: Boolean = false,
) {
    val positions = mutableListOf<Position>()
    val orders = mutableListOf<Order>()
}

/** An open position; posType 1 = buy, 2 = sell (as the app reads it). */
class Position(
    val ticket: Long, val symbolId: Int, val posType: Int, var amount: Double, val price: Double,
    val openTime: String, var sl: Double = 0.0, var tp: Double = 0.0, val comment: String = "",
)

/** A pending order: an entry order, or an SL/TP order (orderType 5) linked to posTicket. */
class Order(
    val orderId: Long, val symbolId: Int, val orderType: Int, val limitType: Int, var amount: Double,
    var price: Double, var sl: Double = 0.0, var tp: Double = 0.0, val posTicket: Long = 0,
    var expiry: String? = null, val comment: String = "", val openTime: String = "",
)

class UserRec(
    val userName: String, var password: String, val accounts: List<Account>,
    /** Login needs a one-time code (the code step follows "Required OTP verification"). */
    var twoFactor: Boolean = false,
    var termsAccepted: Boolean = true, val forceChangePw: Boolean = false,
    val canTransferMoney: Boolean = false, val canTransferPosition: Boolean = false,
    val creditLoanPercentage: Double = 0.0, val gmtOffset: Double = 0.0, val userTypeId: Int = 1,
    val enableHedging: Boolean = true, val enableESouq: Boolean = false,
    /** Private news: the user's own notices. */
    val notices: MutableList<String> = mutableListOf(),
) {
    /** The last one-time code drawn for this user; null once used or before any was drawn. */
    @Volatile var otpCode: String? = null
    val mainAccount get() = accounts.first()
}

class Group(val id: Int, val name: String, val parentId: Int)

class Policy(
    val min: Double, val max: Double, val jump: Double, val limitOffset: Double, val stopOffset: Double,
    /** 1: fixed margin per unit (lot); 2: percent of the value. */
    val marginType: Int, val margin: Double, val sellMarginType: Int, val sellMargin: Double,
    /** Only this side may be traded (the app reads buyOnly/sellOnly as "this side may be traded"). */
    val buyOnly: Boolean = false, val sellOnly: Boolean = false,
)

class Tick(val time: Long, val bid: Double, val ask: Double)

class SymbolRec(
    val id: Int, val name: String, var description: String, val groupId: Int, val digits: Int,
    val contractSize: Double, val amountUnitId: Int,
    /** The account spreads in points that the app adds to the feed's bid/ask. */
    val bidSpread: Double, val askSpread: Double,
    /** Feed spread in points (ask - bid) and the typical step per tick in points. */
    val feedSpread: Int, val stepPoints: Double, startBid: Double, val policy: Policy,
    /** 1: quoted in the account's currency; else the symbol whose price converts (inverted when refDirectCalculation is false). */
    val referenceCurrencyId: Int, val refDirectCalculation: Boolean = true,
    /** False: no policy is served for it, so it cannot be traded. */
    var tradable: Boolean = true,
) {
    val point get() = 10.0.pow(-digits)
    var bid = round(startBid); var ask = round(startBid + feedSpread * point)
    var low = bid; var high = bid; var time = ""; var day = ""
    /** Price history, oldest first (seeded backwards at start, then one tick per feed step). */
    val history = ArrayDeque<Tick>()
    fun round(v: Double): Double { val f = 10.0.pow(digits); return (v * f).roundToLong() / f }
    /** Prices at which the account closes: a buy at the bid less its spread, a sell at the ask plus its. */
    val bidShown get() = round(bid - bidSpread * point)
    val askShown get() = round(ask + askSpread * point)
}

class Session(val token: String, val user: UserRec) { @Volatile var lastSeen = System.currentTimeMillis() }

class State(
    users: List<UserRec>, val groups: List<Group>, val symbols: List<SymbolRec>,
    val amountUnits: List<Triple<Int, String, Double>>, val publicSettings: Map<String, String>,
    val publicNews: MutableList<String>, val servers: List<ServerSeed>,
) {
    /** A user can be deleted (POST /v1/user/delete). */
    val users = users.toMutableList()
    val sessions = ConcurrentHashMap<String, Session>()
    var sessionTimeoutMs = 30 * 60_000L
    /** The latest app build that the server list offers (androidBuild); the app's own is 2116. */
    @Volatile var androidBuild = "2116"
    val nextTicket = AtomicLong(700_000)
    private val random = SecureRandom()

    fun user(name: String?) = users.firstOrNull { it.userName.equals(name?.trim(), ignoreCase = true) }
    fun account(id: String?) = users.flatMap { it.accounts }.firstOrNull { it.id == id }
    fun symbol(id: Int) = symbols.firstOrNull { it.id == id }
    /** The current one-time code of a user (tests read it here, or from stdout). */
    fun otpCode(userName: String) = user(userName)?.otpCode

    fun drawOtp(u: UserRec): String = "%06d".format(random.nextInt(1_000_000)).also {
        u.otpCode = it
        println("[stand-in] OTP for ${u.userName}: $it")
    }

    fun openSession(u: UserRec): Session {
        val token = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }
        return Session(token, u).also { sessions[token] = it }
    }

    /** The live session of a token (refreshing its idle time), or null. */
    fun session(token: String?): Session? {
        val s = sessions[token ?: return null] ?: return null
        if (System.currentTimeMillis() - s.lastSeen > sessionTimeoutMs) { sessions.remove(token); return null }
        return s.also { it.lastSeen = System.currentTimeMillis() }
    }

    /**
     * The factor from the symbol's quote currency to the account's, as the app's trade screen converts:
     * 1 for referenceCurrencyId 1, else the reference symbol's bid (or ask), inverted when refDirectCalculation is false.
     */
    fun conversion(s: SymbolRec, bid: Boolean): Double {
        if (s.referenceCurrencyId == 1) return 1.0
        val r = symbol(s.referenceCurrencyId) ?: return 0.0
        val price = if (bid) r.bidShown else r.askShown
        return if (s.refDirectCalculation) price else 1 / price
    }

    fun pl(p: Position): Double {
        val s = symbol(p.symbolId) ?: return 0.0
        val move = if (p.posType == 1) s.bidShown - p.price else p.price - s.askShown
        return move * p.amount * s.contractSize * conversion(s, p.posType == 1)
    }

    fun margin(p: Position): Double {
        val s = symbol(p.symbolId) ?: return 0.0
        val (type, rate) = if (p.posType == 1) s.policy.marginType to s.policy.margin
        else s.policy.sellMarginType to s.policy.sellMargin
        // Converted at the reference ask for a buy and the bid for a sell, as the trade screen shows it.
        return if (type == 1) rate * p.amount else p.amount * s.contractSize * p.price * rate / 100 * conversion(s, p.posType != 1)
    }

    /** Financial standing of an account from its balance, credit, bonus, positions and live prices. */
    fun fs(a: Account): Map<String, Any> {
        val pl = a.positions.sumOf(::pl)
        val used = a.positions.sumOf(::margin)
        val values = a.positions.sumOf { p ->
            val s = symbol(p.symbolId) ?: return@sumOf 0.0
            p.amount * s.contractSize * (if (p.posType == 1) s.bidShown else s.askShown) * conversion(s, p.posType == 1)
        }
        val equity = a.balance + a.credit + a.bonus + pl
        return linkedMapOf(
            "accountId" to a.id.toLong(), "balance" to a.balance, "credit" to a.credit, "bonus" to a.bonus,
            "equity" to equity, "usedMargin" to used, "freeMargin" to equity - used,
            "marginLevel" to (if (used > 0) equity / used * 100 else 0.0), "totalPL" to pl,
            "totalValues" to values, "assetsValue" to (if (a.isPhysical) values else 0.0),
        )
    }
}
