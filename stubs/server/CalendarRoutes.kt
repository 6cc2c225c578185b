/*
 * Trading-server stand-in (not the real server): the economic calendar of the app's ApiInterface
 * (GET /v1/calendar: this week's events, from Monday of the start's week; past ones carry their
 * actual figure).
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object CalendarRoutes : Routes {
    class Event(val time: Date, val currency: String, val name: String, val impact: String, val actual: String, val forecast: String, val previous: String)

    private val events = mutableListOf<Event>()

    /** Events from Monday of the start's week: (day, hour, currency, name, impact, actual, forecast, previous). */
    override fun reset(state: State) {
        events.clear()
        val monday = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_WEEK, Calendar.MONDAY); set(Calendar.MINUTE, 30); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }
        listOf(
            listOf(0, 9, "EUR", "German Ifo business climate", "Medium", "87.6", "87.2", "86.9"),
            listOf(1, 13, "USD", "Retail sales m/m", "High", "0.4%", "0.3%", "0.1%"),
            listOf(2, 7, "GBP", "CPI y/y", "High", "2.6%", "2.5%", "2.3%"),
            listOf(3, 13, "USD", "Initial jobless claims", "Medium", "221K", "225K", "230K"),
            listOf(4, 13, "USD", "Core PCE price index m/m", "High", "0.2%", "0.2%", "0.3%"),
        ).forEach { e ->
            val time = (monday.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, e[0] as Int); set(Calendar.HOUR_OF_DAY, e[1] as Int) }.time
            events += Event(time, e[2] as String, e[3] as String, e[4] as String, e[5] as String, e[6] as String, e[7] as String)
        }
    }

    override fun handle(call: Call): JsonElement? {
        if (call.key != "GET /v1/calendar") return null
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
        val now = Date()
        return data(JsonArray().apply {
            events.sortedBy { it.time }.forEach {
                add(obj("time" to format.format(it.time), "currency" to it.currency, "event" to it.name, "impact" to it.impact,
                    "actual" to (if (it.time.before(now)) it.actual else ""), "forecast" to it.forecast, "previous" to it.previous))
            }
        })
    }
}
