package com.lanredor.arktrader.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.media.AudioManager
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
    private val played = mutableListOf<ShadowMediaPlayer>()
    private fun sounds() = played.map { RuntimeEnvironment.getApplication().resources.getResourceEntryName(it.sourceResId) }

    /**
     * The phone's notification volume. Robolectric keeps one AudioManager per context, each with
     * that stream at 0; a phone has one volume, so every screen's is set as it is created.
     */
    private var volume = 5
    private fun Context.setVolume() =
        (getSystemService(Context.AUDIO_SERVICE) as AudioManager).setStreamVolume(AudioManager.STREAM_NOTIFICATION, volume, 0)

    @Before
    fun listen() {
        ATraderApp.prefs.remove("isMuteSounds")
        RuntimeEnvironment.getApplication().setVolume()
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: Bundle?) = activity.setVolume()
            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        ShadowMediaPlayer.setCreateListener { _, shadow -> played += shadow }
    }

    @Test
    fun loginOrderNewsAndLogoutSoundsPlay() {
        val main = AppTest.login("demo", "demo123").get()
        assertEquals(listOf("login"), sounds())

        push("1001", "positions", obj("event" to SoundManager.NEWPOSITION))
        AppTest.idleFor(3000) { sounds().size == 2 }
        push("1001", "fs", obj("event" to SoundManager.NEWSRECEIVED))
        AppTest.idleFor(3000) { sounds().size == 3 }
        push("1001", "fs")
        main.binding.slider.setSelection(Constants.NAV_ID_LOGOUT, true)
        AppTest.idleFor(3000) { sounds().size == 4 }
        assertEquals(listOf("login", "newposition", "newreceived", "logout"), sounds())
    }

    @Test
    fun eachOrderEventPlaysItsSound() {
        AppTest.login("demo", "demo123")
        val events = listOf(SoundManager.NEWORDER, SoundManager.UPDATEORDER, SoundManager.CANCELORDER, SoundManager.CLOSEPOSITION)
        events.forEachIndexed { i, event ->
            push("1001", "positions", obj("event" to event))
            AppTest.idleFor(3000) { sounds().size == i + 2 }
        }
        assertEquals(listOf("login", "newupdateorder", "updateentry", "cancelorder", "closeposition"), sounds())
    }

    @Test
    fun mutedSoundsDoNotPlay() {
        ATraderApp.prefs.push("isMuteSounds", true)
        assertEquals(emptyList<String>(), soundsOfASession())
    }

    @Test
    fun noSoundWhileTheNotificationVolumeIsOff() {
        volume = 0
        RuntimeEnvironment.getApplication().setVolume()
        assertEquals(emptyList<String>(), soundsOfASession())
    }

    /** Logs in, gets an order event pushed and logs out: the sounds that played. */
    private fun soundsOfASession(): List<String> {
        val main = AppTest.login("demo", "demo123").get()
        push("1001", "positions", obj("event" to SoundManager.NEWPOSITION))
        AppTest.idleFor(1000)
        main.binding.slider.setSelection(Constants.NAV_ID_LOGOUT, true)
        AppTest.idleFor(3000) { main.isFinishing }
        return sounds()
    }
}
