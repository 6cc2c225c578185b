/*
 * Trading-server stand-in (not the real server): what the areas' endpoint files share: a request,
 * the error answer, JSON helpers, and the push of an account change to the app over Redis
 * (channel "account.<accountId>", {"type": ..., "data": ...}).
 */
package server

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import redis.clients.jedis.Jedis
import java.net.URI

/** An error answer: the status and {"message": ...}. */
class Fail(val status: Int, message: String) : Exception(message)

/** One authenticated request. */
class Call(
    val method: String, val path: String, val query: Map<String, String>,
    val form: JsonObject?, val body: JsonElement?, val session: Session,
) {
    val user get() = session.user
    val key get() = "$method $path"

    /** The user's account named by ?userId=. */
    fun account(): Account {
        val id = query["userId"] ?: throw Fail(400, "userId is required")
        return user.accounts.firstOrNull { it.id == id } ?: throw Fail(403, "Unknown account: $id")
    }

    fun field(name: String): String = form?.get(name)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
}

/** An area's endpoints: handle() answers the calls it knows and returns null for the others. */
interface Routes {
    fun reset(state: State) {}
    fun handle(call: Call): JsonElement?
}

fun message(text: String) = obj("message" to text)
fun data(value: JsonElement) = obj("message" to "").apply { add("data", value) }
fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
    for ((k, v) in pairs) when (v) {
        null -> add(k, null)
        is Number -> addProperty(k, v)
        is Boolean -> addProperty(k, v)
        is JsonElement -> add(k, v)
        else -> addProperty(k, v.toString())
    }
}

/**
 * Tells the app of a change to an account (the app then fetches what changed). A data object with
 * an "event" (neworder, cancelorder, updateorder, newposition, closeposition, newsreceived,
 * updateuser) also plays that event's sound in the app.
 */
fun push(accountId: String, type: String, data: JsonElement = JsonObject()) {
    runCatching {
        Jedis(URI(StandInServer.redisUrl)).use {
            it.publish("account.$accountId", obj("type" to type).apply { add("data", data) }.toString())
        }
    }.onFailure { println("[stand-in] push $type to $accountId: $it") }
}
