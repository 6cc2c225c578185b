/*
 * Trading-server stand-in (not the real server): the mail endpoints of the app's ApiInterface over
 * per-account mailboxes (the session's logged-in account is the mailbox it reads), and the
 * delivery of a new mail, which the app hears as a "mail" push over Redis. Mails the app writes are
 * kept in the sender's outbox (sent).
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object MailRoutes : Routes {
    class MailRec(val id: Int, val subject: String, val sender: String, val date: String, val body: String, var read: Boolean)

    private val DATE = "yyyy-MM-dd HH:mm:ss"
    class SentRec(val from: String, val to: String, val subject: String, val body: String)

    private val boxes = mutableMapOf<String, MutableList<MailRec>>()
    /** Mails written in the app, oldest first. */
    val sent = mutableListOf<SentRec>()
    private var nextId = 0

    private fun date(hoursAgo: Long) = SimpleDateFormat(DATE, Locale.ENGLISH).format(Date(System.currentTimeMillis() - hoursAgo * 3_600_000))

    private fun box(accountId: String) = boxes.getOrPut(accountId) { mutableListOf() }

    private fun add(accountId: String, subject: String, body: String, hoursAgo: Long, read: Boolean, sender: String = "Back office") =
        MailRec(++nextId, subject, sender, date(hoursAgo), body, read).also { box(accountId).add(it) }

    /** Mails dated from the start: the app fetches the last 30 days, so the oldest is left out. */
    override fun reset(state: State) {
        boxes.clear(); sent.clear(); nextId = 500
        add("1001", "Holiday trading hours", "Markets close early on the 24th and the 31st.", 24 * 60, read = false)
        add("1001", "Welcome to ArkTrader", "Your demo account is ready to trade.", 24 * 20, read = true)
        add("1001", "Your statement for last month is ready", "Open Accounts to see your statement.", 48, read = false)
        add("1001", "Margin policy update", "Gold margins change from Monday.", 1, read = false, sender = "Risk desk")
        add("1002", "Your metals account is open", "Deliveries are booked through Cash requests.", 24 * 3, read = false)
    }

    override fun handle(call: Call): JsonElement? {
        val box = box(call.user.mainAccount.id)
        return when {
            call.key == "GET /v1/mails" -> {
                val from = call.query["fromDate"]; val to = call.query["toDate"]
                if (from.isNullOrBlank() || to.isNullOrBlank()) throw Fail(400, "fromDate and toDate are required")
                // Dates are "yyyy-MM-dd HH:mm:ss", so they order as text.
                data(JsonArray().apply { box.filter { it.date in from..to }.sortedByDescending { it.date }.forEach { add(json(it, "mailId")) } })
            }
            call.key == "POST /v1/mails" -> {
                val (to, subject, body) = listOf("to", "subject", "body").map { call.field(it).trim() }
                if (to.isEmpty() || subject.isEmpty() || body.isEmpty()) throw Fail(400, "to, subject and body are required")
                sent += SentRec(call.user.mainAccount.id, to, subject, body)
                message("")
            }
            call.key == "POST /v1/mails/read" -> {
                val ids = call.form?.get("mailIds")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asInt }
                    ?: throw Fail(400, "mailIds is required")
                val read = call.form?.get("isRead")?.asBoolean ?: true
                val mails = ids.map { id -> box.firstOrNull { it.id == id } ?: throw Fail(404, "Unknown mail: $id") }
                mails.forEach { it.read = read }
                message("")
            }
            call.method == "GET" && call.path.startsWith("/v1/mails/") -> {
                val id = call.path.removePrefix("/v1/mails/")
                val mail = box.firstOrNull { it.id.toString() == id } ?: throw Fail(404, "Unknown mail: $id")
                data(JsonPrimitive(mail.body))
            }
            else -> null
        }
    }

    /** The unread mails of an account's mailbox. */
    fun unread(accountId: String): Int = synchronized(StandInServer.state) { box(accountId).count { !it.read } }

    /** Puts a new mail in an account's mailbox and pushes it to the app (the push names its id "mailID"). */
    fun deliver(accountId: String, subject: String, body: String, sender: String = "Back office"): MailRec =
        synchronized(StandInServer.state) { add(accountId, subject, body, 0, read = false, sender = sender) }
            .also { push(accountId, "mail", json(it, "mailID")) }

    private fun json(m: MailRec, idName: String) =
        obj(idName to m.id, "subject" to m.subject, "sender" to m.sender, "mailDate" to m.date, "mailRead" to m.read)
}
