package com.lanredor.arktrader

import org.robolectric.shadows.ShadowLooper
import server.StandInServer
import java.io.File

/**
 * Helpers of the tests that run the app against the server stand-in (port 8780, the app's
 * server-list setting) and the local Redis.
 */
object AppTest {
    /** The app's Realm file lives in the working directory: each test class starts without it. */
    fun clearRealm() {
        File(".").listFiles { f -> f.name.startsWith("default.realm") }?.forEach { it.deleteRecursively() }
    }

    fun startServer() {
        clearRealm()
        StandInServer.start()
    }

    /** Runs the main looper while the network and the feed work, until done() or ms pass. */
    fun idleFor(ms: Long, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper()
    }
}
