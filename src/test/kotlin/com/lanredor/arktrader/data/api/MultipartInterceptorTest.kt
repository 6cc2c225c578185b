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
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
 * the test reads the shape of what arrives at a server of its own.
 */
@RunWith(RobolectricTestRunner::class)
class MultipartInterceptorTest {
    class Received(val method: String, val uri: String, val contentType: String?, val body: String)

    private val received = mutableListOf<Received>()
    private lateinit var server: HttpServer

    @Before
    fun serve() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            val body = ex.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
            synchronized(received) { received += Received(ex.requestMethod, ex.requestURI.toString(), ex.requestHeaders.getFirst("Content-Type"), body) }
            val answer = """{"message":""}""".toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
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
        login()
        val r = received.single()
        assertEquals("POST", r.method)
        assertEquals("/v2/login", r.uri)
        assertNull(r.contentType)
        assertFalse(r.body.contains("demo123"))

        val json = JsonParser.parseString(r.body).asJsonObject
        assertEquals(setOf("key", "data"), json.keySet())
        assertEquals(256, Base64.getDecoder().decode(json["key"].asString).size)
        val data = Base64.getDecoder().decode(json["data"].asString)
        assertEquals(0, data.size % 16)
        assertTrue(data.size > """{"userName":"demo","password":"demo123"}""".length)
    }

    @Test
    fun eachRequestDrawsItsOwnKey() {
        login(); login()
        val (a, b) = received.map { JsonParser.parseString(it.body).asJsonObject }
        assertNotEquals(a["key"].asString, b["key"].asString)
        assertNotEquals(a["data"].asString, b["data"].asString)
    }

    @Test
    fun aGetOnlyMovesToV2WithItsQueryInClear() {
        RetrofitClient.apiInterface.getFS("1001").execute()
        val r = received.single()
        assertEquals("GET", r.method)
        assertEquals("/v2/fs?userId=1001", r.uri)
        assertEquals("", r.body)
    }

    @Test
    fun aServerThatIsNotSecureGetsThePlainRequest() {
        ServersRepository.currentServer = ServerRealm().apply { isSecure = false }
        login()
        val r = received.single()
        assertEquals("/v1/login", r.uri)
        assertEquals("demo123", JsonParser.parseString(r.body).asJsonObject["password"].asString)
    }
}
