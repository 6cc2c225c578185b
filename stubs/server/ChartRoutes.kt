/*
 * Trading-server stand-in (not the real server): the chart. GET /v1/chart/{symbolId}?period=&offsetDate=&limit=
 * answers the last `limit` candles of that period that open before offsetDate ("yyyy-MM-dd HH:mm:ss" in
 * server time, the user's gmtOffset), oldest first, built from the quote feed's price history (bids).
 * PAGE is the plain chart page the server records give as pricesChartURL: it defines the functions the
 * app calls (InitParams, postChartData, postLiveChartData, updateLiveTickData) and asks the app's
 * "Android" interface for candles (onChartDragged first, getLiveData after each tick).
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters

object ChartRoutes : Routes {
    private lateinit var state: State
    private val FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    /** Each period the app maps, as the start of the candle that holds a time. */
    private val PERIODS: Map<String, (LocalDateTime) -> LocalDateTime> = mapOf(
        "1MIN" to { t -> t.truncatedTo(ChronoUnit.MINUTES) },
        "5MIN" to { t -> t.truncatedTo(ChronoUnit.HOURS).plusMinutes(t.minute / 5 * 5L) },
        "15MIN" to { t -> t.truncatedTo(ChronoUnit.HOURS).plusMinutes(t.minute / 15 * 15L) },
        "30MIN" to { t -> t.truncatedTo(ChronoUnit.HOURS).plusMinutes(t.minute / 30 * 30L) },
        "1HR" to { t -> t.truncatedTo(ChronoUnit.HOURS) },
        "4HR" to { t -> t.truncatedTo(ChronoUnit.DAYS).plusHours(t.hour / 4 * 4L) },
        "1DAY" to { t -> t.truncatedTo(ChronoUnit.DAYS) },
        "1WEEK" to { t -> t.truncatedTo(ChronoUnit.DAYS).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)) },
        "1MON" to { t -> t.truncatedTo(ChronoUnit.DAYS).withDayOfMonth(1) },
    )

    override fun reset(state: State) { this.state = state }

    override fun handle(call: Call): JsonElement? {
        if (call.method != "GET" || !call.path.startsWith("/v1/chart/")) return null
        val s = call.path.removePrefix("/v1/chart/").toIntOrNull()?.let { state.symbol(it) }
            ?: throw Fail(404, "Unknown symbol: ${call.path.removePrefix("/v1/chart/")}")
        val start = PERIODS[call.query["period"]] ?: throw Fail(400, "Unknown period: ${call.query["period"]}")
        val limit = call.query["limit"]?.toIntOrNull()?.takeIf { it > 0 } ?: throw Fail(400, "limit must be a positive number")
        val zone = ZoneOffset.ofTotalSeconds((call.user.gmtOffset * 3600).toInt())
        val before = try { LocalDateTime.parse(call.query["offsetDate"].orEmpty(), FORMAT) } catch (e: Exception) {
            throw Fail(400, "offsetDate must be yyyy-MM-dd HH:mm:ss")
        }
        // open, close, low, high of each candle, by its start
        val candles = sortedMapOf<LocalDateTime, DoubleArray>()
        for (t in s.history) {
            val at = start(LocalDateTime.ofInstant(Instant.ofEpochMilli(t.time), zone))
            if (!at.isBefore(before)) continue
            val c = candles.getOrPut(at) { doubleArrayOf(t.bid, t.bid, t.bid, t.bid) }
            c[1] = t.bid; c[2] = minOf(c[2], t.bid); c[3] = maxOf(c[3], t.bid)
        }
        return data(JsonArray().apply {
            candles.entries.toList().takeLast(limit).forEach { (at, c) ->
                add(obj("LocalDateTime" to FORMAT.format(at), "OpenPrice" to c[0], "ClosePrice" to c[1], "LowPrice" to c[2], "HighPrice" to c[3]))
            }
        })
    }

    /** The chart page: draws the candles it is given; dates it sends are "dd/MM/yyyy HH:mm" at the given GMT offset. */
    val PAGE = """
<canvas id="c" width="800" height="400" style="width:100%"></canvas>
<p><select id="i" onchange="interval=this.value;load()"><option value="1">1m</option><option value="2">5m</option>
<option value="3">15m</option><option value="4">30m</option><option value="5">1h</option><option value="6">4h</option>
<option value="7">1d</option><option value="8">1w</option><option value="9">1M</option></select> <span id="s"></span> <span id="b"></span></p>
<script>
var symbol = '', offset = 0, interval = '1', candles = [];
function at(ms) {
  var d = new Date(ms + offset * 3600000), p = function (n) { return (n < 10 ? '0' : '') + n; };
  return p(d.getUTCDate()) + '/' + p(d.getUTCMonth() + 1) + '/' + d.getUTCFullYear() + ' ' + p(d.getUTCHours()) + ':' + p(d.getUTCMinutes());
}
function next() { return at(Date.now() + 60000); }
function load() { candles = []; Android.onChartDragged(interval, encodeURIComponent(symbol), next(), 200); }
function InitParams(sym, symbols, theme, gmt, digits, user) {
  symbol = sym; offset = parseFloat(gmt) || 0;
  document.body.style.background = theme == 'dark' ? '#222' : '#fff';
  document.getElementById('s').textContent = sym;
  load();
}
function merge(list) {
  var byTime = {};
  candles.concat(list).forEach(function (c) { byTime[c.date_time] = c; });
  candles = Object.keys(byTime).sort(function (a, b) { return a - b; }).map(function (k) { return byTime[k]; });
  draw();
}
function postChartData(json) { candles = []; merge(JSON.parse(json)); }
function postLiveChartData(json) { merge(JSON.parse(json)); }
function updateLiveTickData(bid) {
  document.getElementById('b').textContent = bid;
  Android.getLiveData(interval, symbol, next(), 2);
}
function draw() {
  var g = document.getElementById('c').getContext('2d'), w = 800, h = 400, n = candles.length;
  g.clearRect(0, 0, w, h);
  if (!n) return;
  var lo = Math.min.apply(null, candles.map(function (c) { return +c.low; }));
  var hi = Math.max.apply(null, candles.map(function (c) { return +c.high; }));
  var y = function (v) { return h - (v - lo) / ((hi - lo) || 1) * (h - 10) - 5; }, dx = w / n;
  candles.forEach(function (c, k) {
    g.strokeStyle = g.fillStyle = +c.close >= +c.open ? '#2a2' : '#c22';
    g.beginPath(); g.moveTo(k * dx + dx / 2, y(+c.high)); g.lineTo(k * dx + dx / 2, y(+c.low)); g.stroke();
    g.fillRect(k * dx + 1, y(Math.max(+c.open, +c.close)), Math.max(dx - 2, 1), Math.max(Math.abs(y(+c.open) - y(+c.close)), 1));
  });
}
</script>"""
}
