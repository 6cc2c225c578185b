package com.lanredor.arktrader.data.global

import android.app.Activity
import android.view.WindowManager
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.BuildConfig
import com.lanredor.arktrader.utils.EnumAppEnvironment

object AppConfig {
    val shouldLogForDebugging: Boolean = BuildConfig.DEBUG

    fun getEnumAppEnvironment(): EnumAppEnvironment = EnumAppEnvironment.PRODUCTION

    /**
     * Applies the screen settings to an activity's window: "keep screen on" (pref isAlwaysOn).
     */
    fun setActivityModes(activity: Activity?) {
        val window = activity?.window ?: return
        if (ATraderApp.prefs.pull("isAlwaysOn", true)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
