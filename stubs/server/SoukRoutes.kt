/*
 * Trading-server stand-in (not the real server): the eSouk, for users whose generic policy enables
 * eSouq: the catalogue of items bought against a symbol (currencyId), priced from the symbol's
 * live ask by the item's weight in ounces, and each account's cart.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement

object SoukRoutes : Routes {
    class Item(val id: Int, val currencyId: Int, val name: String, val ounces: Double)

    private val catalogue = mutableListOf<Item>()
    /** Account id -> the ids of the items in its cart. */
    private val carts = mutableMapOf<String, MutableList<Int>>()

    override fun reset(state: State) {
        catalogue.clear(); carts.clear()
        catalogue += listOf(
            Item(1, 20, "Gold bar 10 g", 10 / 31.1035), Item(2, 20, "Gold coin 1 oz", 1.0),
            Item(3, 21, "Silver bar 1 kg", 1000 / 31.1035), Item(4, 21, "Silver coin 1 oz", 1.0),
        )
        carts["5001"] = mutableListOf(1, 4)
    }

    override fun handle(call: Call): JsonElement? {
        if (!call.path.startsWith("/v1/souk/")) return null
        if (!call.user.enableESouq) throw Fail(403, "eSouk is not enabled for this user")
        val items = when (call.key) {
            "GET /v1/souk/items" -> catalogue
            "GET /v1/souk/cart" -> carts[call.account().id].orEmpty().mapNotNull { id -> catalogue.firstOrNull { it.id == id } }
            else -> return null
        }
        return data(JsonArray().apply { items.forEach { add(json(it)) } })
    }

    private fun json(i: Item): JsonElement {
        val s = StandInServer.state.symbol(i.currencyId)
        val price = Math.round((s?.askShown ?: 0.0) * i.ounces * 100) / 100.0
        return obj("id" to i.id, "currencyId" to i.currencyId, "name" to i.name, "price" to price)
    }
}
