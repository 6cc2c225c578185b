package com.lanredor.arktrader.data.api

import com.google.gson.JsonParser
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.model.DataModel
import com.lanredor.arktrader.data.model.realm.ServerRealm
import com.lanredor.arktrader.data.repository.ServersRepository
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64

/**
 * S4: requests to a server whose record is secure go to /v2/, and POST/PUT/DELETE bodies travel as
 * {"key": RSA(random AES key), "data": AES(body)}. Only the real server holds the private key, so
 * the test reads what the app's Retrofit client sends, at a server of its own.
 */
@RunWith(RobolectricTestRunner::class)
class MultipartInterceptorTest {
    /** "METHOD uri" and the body of each request received. */
    private val received = mutableListOf<Pair<String, String>>()
    private lateinit var server: HttpServer

    @Before
    fun serve() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            val body = ex.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
            synchronized(received) { received += "${ex.requestMethod} ${ex.requestURI}" to body }
            val answer = """{"message":""}""".toByteArray()
            ex.sendResponseHeaders(200, answer.size.toLong())
            ex.responseBody.use { it.write(answer) }
        }
        server.start()
        AppManager.getInstance().setBaseUrl("http://127.0.0.1:${server.address.port}/")
        ServersRepository.currentServer = ServerRealm().apply { isSecure = true }
    }

    @After fun stop() = server.stop(0)

    private fun login() = RetrofitClient.apiInterface.login(DataModel.LoginForm("demo", "demo123")).execute()

    @Test
    fun aSecureServerGetsTheBodyEncryptedUnderV2() {
        login(); login()
        val (a, b) = received.map { (request, body) ->
            assertEquals("POST /v2/login", request)
            assertFalse(body.contains("demo123"))
            JsonParser.parseString(body).asJsonObject.also { assertEquals(setOf("key", "data"), it.keySet()) }
        }
        // RSA-2048 of the key; AES blocks of the body.
        assertEquals(256, Base64.getDecoder().decode(a["key"].asString).size)
        assertEquals(0, Base64.getDecoder().decode(a["data"].asString).size % 16)
        // Each request draws its own key.
        assertNotEquals(a["key"].asString, b["key"].asString)
        assertNotEquals(a["data"].asString, b["data"].asString)
    }

    @Test
    fun aGetOnlyMovesToV2() {
        RetrofitClient.apiInterface.getFS("1001").execute()
        assertEquals("GET /v2/fs?userId=1001" to "", received.single())
    }

    @Test
    fun aServerThatIsNotSecureGetsThePlainRequest() {
        ServersRepository.currentServer = ServerRealm().apply { isSecure = false }
        login()
        val (request, body) = received.single()
        assertEquals("POST /v1/login", request)
        assertEquals("demo123", JsonParser.parseString(body).asJsonObject["password"].asString)
    }
}
