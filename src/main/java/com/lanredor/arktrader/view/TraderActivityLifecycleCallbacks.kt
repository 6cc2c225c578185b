/*
 * Counts started activities to see when the app as a whole leaves or re-enters the foreground, and
 * records this in AppManager's goToBackground and comeFromBackground flags. It also remembers the
 * most recently resumed activity.
 */
package com.lanredor.arktrader.view

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.lanredor.arktrader.data.AppManager

/**
 * Tracks the screen on top, and whether the app went to the background (no screen started) and
 * came back.
 */
class TraderActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    var currentActivity: Activity? = null
        private set
    private var started = 0

    override fun onActivityStarted(activity: Activity) {
        // The post-increment compares the old count. Only the first start from zero counts, and
        // only if onActivityStopped had set goToBackground.
        if (started++ == 0 && AppManager.getInstance().goToBackground) {
            AppManager.getInstance().goToBackground = false
            AppManager.getInstance().comeFromBackground = true
        }
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {
        // The flag is set only when the last started activity stops; disconnectTask reads it.
        if (--started == 0) AppManager.getInstance().goToBackground = true
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The identity check keeps an older screen being destroyed from clearing a newer current
        // one.
        if (currentActivity === activity) currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
