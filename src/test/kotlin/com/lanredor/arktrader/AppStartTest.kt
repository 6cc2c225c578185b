/*
 * These tests run with the server from AppTest.startServer, which StandInServer.stop shuts down
 * after the class. Each test first waits until serversFetched is set. The second test writes a
 * server name and URLs to prefs and calls getServerList again. It then checks what is restored
 * into currentServer and baseUrl.
 */
package com.lanredor.arktrader

import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.repository.ServersRepository
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    @Test
    fun startFetchesAndStoresTheServerList() {
        AppTest.idleFor(5000) { AppManager.getInstance().serversFetched }
        val names = ServersRepository.instance.getServerList().map { it.companyName }.sorted()
        // Sorting makes the check independent of the order of the list.
        assertEquals(listOf("ArkTrader Demo", "ArkTrader Live"), names)
    }

    @Test
    fun savedServerAndBalanceServerAreRestored() {
        AppTest.idleFor(5000) { AppManager.getInstance().serversFetched }
        val live = ServersRepository.instance.getServerByName("ArkTrader Live")
        // The second balance server's URL is saved as both the selected and the balance URL.
        val second = live.balanceServers[1].URL!!
        ATraderApp.prefs.push("selectedServerName", "ArkTrader Live")
        ATraderApp.prefs.push("SELECTED_SERVER_URL", second)
        ATraderApp.prefs.push("SELECTED_BALANCE_SERVER_URL", second)

        ATraderApp.getServerList()

        val current = ServersRepository.currentServer
        assertEquals("ArkTrader Live", current.companyName)
        // Only the balance server whose URL was saved ends up selected.
        assertEquals(listOf(false, true), current.balanceServers.map { it.selected })
        assertEquals(second, AppManager.getInstance().baseUrl)
        assertTrue(current.proxyServers.isNotEmpty())
    }
}
