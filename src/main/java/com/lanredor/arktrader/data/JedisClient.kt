package com.lanredor.arktrader.data

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.data.model.realm.ServerRealm
import com.lanredor.arktrader.data.repository.FSRepository
import com.lanredor.arktrader.data.repository.MailRepository
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.data.repository.SymbolsRepository
import com.lanredor.arktrader.data.repository.TradesRepository
import com.lanredor.arktrader.utils.NotificationService
import com.lanredor.arktrader.utils.SoundManager
import org.json.JSONArray
import org.json.JSONObject
import redis.clients.jedis.Jedis
import redis.clients.jedis.JedisPubSub
import java.net.URI
import java.util.Observable
import java.util.concurrent.ConcurrentHashMap

/**
 * The live feed from the server's Redis (its selected proxy server): price ticks on channel
 * "prices", and the logged-in account's pushes on "account.<userId>". Observers hear, on the main
 * thread, an ArrayList of the symbols whose quote changed (at most once per update-frequency
 * interval) or an account push's JSON text.
 */
object JedisClient : Observable() {
    private val FREQUENCIES_MS = longArrayOf(100, 250, 500, 750, 1000)

    /** Symbols with a new quote since observers were last told. */
    var mSymbolsHash: MutableMap<Int, Symbol> = ConcurrentHashMap()

    private var redisUrl: String = ""
    private var pubSub: JedisPubSub? = null
    private val main = Handler(Looper.getMainLooper())
    private var flushPosted = false

    fun setRedisUrl(server: ServerRealm) {
        redisUrl = (server.proxyServers.firstOrNull { it.selected } ?: server.proxyServers.firstOrNull())?.URL.orEmpty()
    }

    fun subscribed(): Boolean = pubSub?.isSubscribed == true

    @Synchronized
    fun run() {
        if (pubSub != null) return
        if (redisUrl.isEmpty()) setRedisUrl(ServersRepository.currentServer)
        if (redisUrl.isEmpty()) return
        val listener = object : JedisPubSub() {
            override fun onMessage(channel: String, message: String) {
                try {
                    if (channel == "prices") onTicks(message) else onAccountPush(message)
                } catch (e: Exception) {
                    Log.e("JedisClient", "bad message on $channel", e)
                }
            }
        }
        pubSub = listener
        AppManager.getInstance().isJedisRunning = true
        RedisReflection.subscribed = true
        val channels = arrayOf("prices", "account." + AppManager.getInstance().loggedInUserId)
        Thread({
            try {
                Jedis(URI(redisUrl)).use { it.subscribe(listener, *channels) }
            } catch (e: Exception) {
                Log.e("JedisClient", "feed stopped", e)
            } finally {
                synchronized(this) { if (pubSub === listener) pubSub = null }
                AppManager.getInstance().isJedisRunning = false
            }
        }, "redis-feed").apply { isDaemon = true }.start()
    }

    @Synchronized
    fun unSubscribe() {
        val current = pubSub ?: return
        pubSub = null
        RedisReflection.subscribed = false
        AppManager.getInstance().isJedisRunning = false
        runCatching { if (current.isSubscribed) current.unsubscribe() }
    }

    /** A tick message is a JSON array of {id, bid, ask, low, high, time}. */
    private fun onTicks(message: String) {
        val ticks = JSONArray(message)
        for (i in 0 until ticks.length()) {
            val tick = ticks.getJSONObject(i)
            val symbol = SymbolsRepository.getSymbolById(tick.getInt("id")) ?: continue
            symbol.updateQuote(
                tick.getDouble("bid"), tick.getDouble("ask"),
                tick.optDouble("low", symbol.low), tick.optDouble("high", symbol.high), tick.optString("time")
            )
            mSymbolsHash[symbol.id] = symbol
        }
        scheduleFlush()
    }

    @Synchronized
    private fun scheduleFlush() {
        if (flushPosted) return
        flushPosted = true
        val interval = FREQUENCIES_MS[AppManager.getInstance().updateFrequencyId.coerceIn(FREQUENCIES_MS.indices)]
        main.postDelayed({
            synchronized(this) { flushPosted = false }
            val changed = ArrayList(mSymbolsHash.values)
            mSymbolsHash.clear()
            if (changed.isEmpty()) return@postDelayed
            SymbolsRepository.updateFloatingPL()
            setChanged()
            notifyObservers(changed)
            NotificationService.instance.postNotification("com.lanredor.arktrader.UpdateChartData", null)
        }, interval)
    }

    /**
     * An account push is {"type": mail|fs|positions|symbols, "data": ...}. A data object with an
     * "event" (one of SoundManager's kinds: neworder, newposition, closeposition, newsreceived...)
     * also plays that event's sound.
     */
    private fun onAccountPush(message: String) {
        val push = JSONObject(message)
        main.post {
            when (push.optString("type")) {
                "mail" -> MailRepository.addNewMail(push.getJSONObject("data").toString())
                "fs" -> FSRepository.getFS(null)
                "positions" -> TradesRepository.getTrades(null)
                "symbols" -> SymbolsRepository.getSymbols(null, callFromObserver = false)
            }
            push.optJSONObject("data")?.optString("event")?.takeIf { it.isNotEmpty() }
                ?.let { SoundManager.instance!!.playSound(ATraderApp.appContext, it) }
            setChanged()
            notifyObservers(message)
        }
    }
}
