/*
 * Drives Play's immediate in-app update for one activity. Construction queries update info and, if
 * an immediate update is available, launches the full-screen flow with request code 500. The host
 * must forward onActivityResult: any result other than OK for that code finishes the activity. The
 * host must also forward onResume, which relaunches a flow left in progress.
 */
package com.lanredor.arktrader.utils

import android.app.Activity
import android.content.Intent
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * The store's in-app update: an available update starts the immediate update flow, which
 * onResume resumes if it was interrupted.
 */
class InAppUpdate(private val activity: Activity) {
    private val manager = AppUpdateManagerFactory.create(activity)
    private val requestCode = 500

    init {
        manager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                manager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, requestCode)
            }
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelling or failing the immediate update ends the screen instead of continuing on the
        // old version.
        if (requestCode == this.requestCode && resultCode != Activity.RESULT_OK) {
            activity.finish()
        }
    }

    fun onResume() {
        manager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                manager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, requestCode)
            }
        }
    }

    fun onDestroy() = Unit
}
