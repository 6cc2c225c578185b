/*
 * Trading-server stand-in (not the real server): the quote feed. Every 500 ms it moves each
 * symbol's bid by a small random step (ask = bid + the symbol's fixed spread), tracks the day's
 * low/high, appends to the in-memory price history and publishes all symbols as one JSON array
 * [{"id","bid","ask","low","high","time"}] on the Redis channel "prices". Without Redis it keeps
 * running and reconnects every few seconds.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import redis.clients.jedis.Jedis
import java.net.URI
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Random

val TIME_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault())
const val HISTORY_LIMIT = 50_000

class QuoteFeed(private val state: State, private val redisUrl: String, private val periodMs: Long = 500) {
    private val random = Random()
    private var jedis: Jedis? = null
    private var nextConnect = 0L
    private var redisDown = false
    @Volatile private var running = false
    private var thread: Thread? = null

    fun start() {
        seedHistory()
        running = true
        thread = Thread({
            while (running) {
                try { publish(step()) } catch (e: Exception) { println("[stand-in] feed: $e") }
                try { Thread.sleep(periodMs) } catch (_: InterruptedException) {}
            }
            runCatching { jedis?.close() }
        }, "stand-in-quote-feed").apply { isDaemon = true; start() }
    }

    fun stop() {
        running = false
        thread?.interrupt(); thread?.join(2_000)
    }

    /** Three days of one-minute prices before now, walked backwards from the start price. */
    private fun seedHistory() = synchronized(state) {
        val now = System.currentTimeMillis()
        for (s in state.symbols) {
            var bid = s.bid
            val past = ArrayList<Tick>()
            for (i in 1..3 * 24 * 60) {
                bid = s.round(maxOf(bid - random.nextGaussian() * s.stepPoints * 8 * s.point, s.point))
                past += Tick(now - i * 60_000L, bid, s.round(bid + s.feedSpread * s.point))
            }
            past.reverse(); s.history.addAll(past)
            mark(s, now)
        }
    }

    /** Sets the quote time and the day's low/high (starting from today's history on a new day). */
    private fun mark(s: SymbolRec, now: Long) {
        s.time = TIME_FORMAT.format(Instant.ofEpochMilli(now))
        val day = s.time.substring(0, 10)
        if (day != s.day) {
            s.day = day
            val today = s.history.filter { TIME_FORMAT.format(Instant.ofEpochMilli(it.time)).startsWith(day) }.map { it.bid } + s.bid
            s.low = today.min(); s.high = today.max()
        }
        s.low = minOf(s.low, s.bid); s.high = maxOf(s.high, s.bid)
    }

    /** Moves every symbol one tick; returns the tick message. */
    fun step(): String = synchronized(state) {
        val now = System.currentTimeMillis()
        val ticks = JsonArray()
        for (s in state.symbols) {
            s.bid = s.round(maxOf(s.bid + random.nextGaussian() * s.stepPoints * s.point, s.point))
            s.ask = s.round(s.bid + s.feedSpread * s.point)
            s.history.addLast(Tick(now, s.bid, s.ask))
            while (s.history.size > HISTORY_LIMIT) s.history.removeFirst()
            mark(s, now)
            ticks.add(JsonObject().apply {
                addProperty("id", s.id); addProperty("bid", s.bid); addProperty("ask", s.ask)
                addProperty("low", s.low); addProperty("high", s.high); addProperty("time", s.time)
            })
        }
        ticks.toString()
    }

    private fun publish(message: String) {
        if (jedis == null && System.currentTimeMillis() >= nextConnect) {
            var j: Jedis? = null
            try {
                j = Jedis(URI(redisUrl)); j.ping(); jedis = j
                if (redisDown) println("[stand-in] Redis reachable again at $redisUrl")
                redisDown = false
            } catch (e: Exception) {
                runCatching { j?.close() }
                nextConnect = System.currentTimeMillis() + 3_000
                if (!redisDown) println("[stand-in] Redis not reachable at $redisUrl ($e); retrying")
                redisDown = true
            }
        }
        val j = jedis ?: return
        try { j.publish("prices", message) } catch (e: Exception) {
            runCatching { j.close() }; jedis = null
            println("[stand-in] Redis publish failed ($e); reconnecting"); redisDown = true
        }
    }
}
