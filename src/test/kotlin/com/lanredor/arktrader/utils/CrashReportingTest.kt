package com.lanredor.arktrader.utils

import android.content.Context
import android.media.AudioManager
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.view.LoginActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import server.StandInServer

/**
 * S7: an error that the app records (here the logout sound failing on the device) reaches the
 * crash-reporting service, with the server and the user it happened to; the app goes on.
 */
@RunWith(RobolectricTestRunner::class)
class CrashReportingTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    @Test
    fun aFailedSoundIsRecordedWithServerAndUser() {
        val main = AppTest.login("demo", "demo123").get()
        (main.getSystemService(Context.AUDIO_SERVICE) as AudioManager).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0)
        ShadowMediaPlayer.setCreateListener { _, _ -> throw IllegalStateException("no audio output") }
        // Drops the log entries from the login, so only the logout's reports are compared.
        ShadowLog.clear()

        main.binding.slider.setSelection(Constants.NAV_ID_LOGOUT, true)
        val reports = ShadowLog.getLogsForTag("Crashlytics")
        assertEquals(
            listOf("Server url: http://localhost:8780/ / redis://localhost:6379", "userId: demo", "recorded exception"),
            reports.map { it.msg }
        )
        assertEquals("no audio output", reports.last().throwable.message)

        // Waits for the main screen to finish, and only then reads the screen it started.
        AppTest.idleFor(5000) { main.isFinishing }
        assertEquals(LoginActivity::class.java.name, AppTest.nextScreen(main))
    }
}
