/*
 * Plays one short raw-resource sound per app event, chosen by one of the string key constants
 * below. Playback is skipped when the isMuteSounds preference is set, when the context is null, or
 * when the notification stream volume is zero. One MediaPlayer is kept in the lazily created
 * shared instance. Each call releases the previous player before creating the next one. Exceptions
 * are printed and passed to UtilsGeneral.firebaseRecordException.
 */
package com.lanredor.arktrader.utils

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R

class SoundManager {

    /**
     * Holds the latest player so that the next call can release it before starting another sound.
     */
    private var mp: MediaPlayer? = null

    companion object {
        const val LOGIN = "login"
        const val LOGOUT = "logout"
        const val NEWORDER = "neworder"
        const val CANCELORDER = "cancelorder"
        const val UPDATEORDER = "updateorder"
        const val NEWPOSITION = "newposition"
        const val CLOSEPOSITION = "closeposition"
        const val NEWSRECEIVED = "newsreceived"
        const val UPDATEUSER = "updateuser"
        const val SELECTACCOUNT = "selectaccount"
        @Volatile
        private var sInstance: SoundManager? = null

        /**
         * Created on first read and reused afterwards.
         */
        val instance: SoundManager?
            get() {
                if (sInstance == null) {
                    sInstance = SoundManager()
                }

                return sInstance
            }
    }

    fun playSound(mContext: Context?, kindOfSound: String?) {

        if (ATraderApp.prefs.pull("isMuteSounds", false)) {
            return
        }

        if (mContext == null) {
            return
        }

        val audioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The notification stream volume, not the media stream volume, decides whether anything
        // plays.
        val volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)

        if (volume > 0) {

            try {
                mp?.release()
                mp = null


                // UPDATEORDER and UPDATEUSER share one clip. An unknown or null key leaves mp
                // null, and so does MediaPlayer.create when it cannot prepare the resource, so
                // nothing is started.
                mp = when (kindOfSound) {
                    LOGIN -> MediaPlayer.create(mContext, R.raw.login)
                    LOGOUT -> MediaPlayer.create(mContext, R.raw.logout)
                    SELECTACCOUNT -> MediaPlayer.create(mContext, R.raw.selectaccount)
                    NEWORDER -> MediaPlayer.create(mContext, R.raw.newupdateorder)
                    CANCELORDER -> MediaPlayer.create(mContext, R.raw.cancelorder)
                    UPDATEORDER -> MediaPlayer.create(mContext, R.raw.updateentry)
                    NEWPOSITION-> MediaPlayer.create(mContext, R.raw.newposition)
                    CLOSEPOSITION-> MediaPlayer.create(mContext, R.raw.closeposition)
                    NEWSRECEIVED-> MediaPlayer.create(mContext, R.raw.newreceived)
                    UPDATEUSER-> MediaPlayer.create(mContext, R.raw.updateentry)
                    else -> null
                }


                mp?.apply {
                    // The player releases itself when playback ends, so the field can still point
                    // to a released instance until the next call releases and replaces it.
                    setOnCompletionListener {
                        //stops and frees up the resources that were being consumed by the MediaPlayer object
                        it.release()
                    }

                    start()
                }


            } catch (e: Exception) {
                e.printStackTrace()
                UtilsGeneral.firebaseRecordException(e)

            }
        }
    }
}
