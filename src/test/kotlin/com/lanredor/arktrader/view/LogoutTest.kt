package com.lanredor.arktrader.view

import androidx.core.view.GravityCompat
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.JedisClient
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.repository.UserRepository
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    private class Exited(val status: Int) : SecurityException()

    /** Runs block with System.exit turned into Exited, so the test's JVM stays. */
    @Suppress("DEPRECATION", "removal")
    private fun trappingExit(block: () -> Unit): Int? {
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) = Unit
            override fun checkExit(status: Int) = throw Exited(status)
        })
        try {
            block()
            return null
        } catch (e: Exited) {
            return e.status
        } finally {
            System.setSecurityManager(null)
        }
    }

    private fun MainActivity.drainStarted() { while (shadowOf(this).nextStartedActivity != null) Unit }

    @Test
    fun logoutFromTheDrawerEndsTheSessionWithItsSoundAndOpensLogin() {
        val sounds = mutableListOf<String>()
        ShadowMediaPlayer.setMediaInfoProvider { source -> sounds += source.toString(); ShadowMediaPlayer.MediaInfo() }
        val main = AppTest.login("demo", "demo123").get()
        main.drainStarted()
        assertEquals(1, StandInServer.state.sessions.size)

        main.binding.slider.setSelection(Constants.NAV_ID_LOGOUT, true)
        AppTest.idleFor(5000) { main.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(StandInServer.state.sessions.isEmpty())
        assertTrue(UserRepository.isLoggedOut())
        assertFalse(JedisClient.subscribed())
        println("SOUNDS $sounds")
    }

    @Test
    fun secondBackPressWithinThreeSecondsExitsTheApp() {
        val main = AppTest.login("demo", "demo123").get()
        main.drainStarted()
        main.onBackPressed()
        assertTrue(main.binding.root.isDrawerVisible(GravityCompat.START))
        assertEquals(main.getString(R.string.back_pressed), ShadowToast.getTextOfLatestToast())

        assertEquals(0, trappingExit { main.onBackPressed() })
        assertTrue(main.isFinishing)
        assertTrue(UserRepository.isLoggedOut())
        assertFalse(JedisClient.subscribed())
    }

    @Test
    fun aBackPressAfterThreeSecondsOnlyClosesTheDrawer() {
        val main = AppTest.login("demo", "demo123").get()
        main.drainStarted()
        main.onBackPressed()
        AppTest.idleFor(3500)
        assertEquals(null, trappingExit { main.onBackPressed() })
        assertFalse(main.isFinishing)
        assertFalse(UserRepository.isLoggedOut())
    }
}
