package com.lanredor.arktrader.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.data.global.Constants
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import server.StandInServer
import server.obj
import server.push

/** S5: the app's sounds (login, logout, order and news events) play unless muted. */
@RunWith(RobolectricTestRunner::class)
class SoundsTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    /** The raw sounds the app played (SoundManager starts every player it creates), in order. */
    private val players = mutableListOf<ShadowMediaPlayer>()
    private val played get() = players.map { RuntimeEnvironment.getApplication().resources.getResourceEntryName(it.sourceResId) }

    /**
     * The phone's notification volume. Robolectric keeps one AudioManager per context, each with
     * that stream at 0; a phone has one volume, so every screen's is set as it is created.
     */
    private var volume = 5
    private fun Context.setVolume() =
        (getSystemService(Context.AUDIO_SERVICE) as AudioManager).setStreamVolume(AudioManager.STREAM_NOTIFICATION, volume, 0)

    @Before
    fun listen() {
        val app = RuntimeEnvironment.getApplication()
        app.setVolume()
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: Bundle?) = activity.setVolume()
            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
    }

    /** Logs in, gets each event pushed (as the server does on an account change), logs out. */
    private fun session(vararg events: String) {
        val main = AppTest.login("demo", "demo123").get()
        for (event in events) {
            val before = players.size
            push("1001", "positions", obj("event" to event))
            AppTest.idleFor(if (volume > 0 && !ATraderApp.prefs.pull("isMuteSounds", false)) 3000 else 500) { players.size > before }
        }
        main.binding.slider.setSelection(Constants.NAV_ID_LOGOUT, true)
        AppTest.idleFor(3000) { main.isFinishing }
    }

    @Test
    fun loginOrderNewsAndLogoutSoundsPlay() {
        with(SoundManager) { session(NEWORDER, UPDATEORDER, CANCELORDER, NEWPOSITION, CLOSEPOSITION, NEWSRECEIVED) }
        assertEquals(
            listOf("login", "newupdateorder", "updateentry", "cancelorder", "newposition", "closeposition", "newreceived", "logout"),
            played,
        )
    }

    @Test
    fun mutedOrSilencedSoundsDoNotPlay() {
        ATraderApp.prefs.push("isMuteSounds", true)
        session(SoundManager.NEWPOSITION)
        ATraderApp.prefs.remove("isMuteSounds")
        volume = 0
        RuntimeEnvironment.getApplication().setVolume()
        session(SoundManager.NEWPOSITION)
        assertEquals(emptyList<String>(), played)
    }
}
