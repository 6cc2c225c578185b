/*
 * Holds pieces that MainActivity hands to other parts of the app. One is a request callback that
 * moves its view work to the main thread. Another is a timer task that drops the live feed only if
 * the app is still backgrounded when it fires. A suspend function stores the saved username and
 * password against the current server's name and selected proxy and balance URLs. Function objects
 * forward biometric results to MainActivity, and two rating listeners open either a mail draft or
 * the store page.
 */
package com.lanredor.arktrader.view

import android.content.Intent
import android.net.Uri
import android.os.Handler
import androidx.biometric.BiometricPrompt
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.JedisClient
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.model.User
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.data.repository.UnPwRepository
import com.lanredor.arktrader.utils.fivestarsdialog.NegativeReviewListener
import com.lanredor.arktrader.utils.fivestarsdialog.ReviewListener
import java.util.TimerTask

/** The symbols came back after the session was confirmed: the quotes follow. */
fun symbolsCallback(activity: MainActivity) = object : RequestCallBack {
    override fun onSuccess(message: String) {
        // runOnUiThread makes the HUD and quote refresh run on the main thread, whichever thread
        // delivers the callback.
        activity.runOnUiThread {
            activity.hideProgressHUD()
            activity.quotesRefresh()
        }
    }

    override fun onFailure(th: Throwable) {
        activity.runOnUiThread { activity.hideProgressHUD() }
        AppManager.getInstance().showError(th, null)
    }
}

/** Drops the live feed while the app stays in the background. */
fun disconnectTask(handler: Handler, activity: MainActivity) = object : TimerTask() {
    override fun run() {
        // goToBackground is read when the posted block runs, not when the timer was scheduled. If
        // TraderActivityLifecycleCallbacks cleared it because a screen started again in the
        // meantime, the subscription is kept.
        handler.post {
            if (AppManager.getInstance().goToBackground) JedisClient.unSubscribe()
        }
    }
}

/** Saves the credentials in prefs under the account that the session now uses. */
suspend fun updateCredentials(user: User) {
    // currentServer is read once, so every field below comes from the same server record.
    val server = ServersRepository.currentServer
    UnPwRepository.setAccountToDb(
        ATraderApp.prefs.pull("username", ""),
        ATraderApp.prefs.pull("password", ""),
        server.companyName.ifEmpty { ATraderApp.prefs.pull("selectedServerName", "") },
        server.proxyServers.firstOrNull { it.selected }?.URL.orEmpty(),
        server.balanceServers.firstOrNull { it.selected }?.URL.orEmpty(),
        user
    )
}

/**
 * A function object that can stand wherever an (AuthenticationResult) -> Unit is expected, and
 * passes a successful authentication to MainActivity.encryptAndStorePassword.
 */
class BiometricSuccessHandler(private val activity: MainActivity) : (BiometricPrompt.AuthenticationResult) -> Unit {
    override fun invoke(result: BiometricPrompt.AuthenticationResult) = activity.encryptAndStorePassword(result)
}

/**
 * A function object for (String) -> Unit that passes the error text to MainActivity.authFailed.
 */
class BiometricErrorHandler(private val activity: MainActivity) : (String) -> Unit {
    override fun invoke(error: String) = activity.authFailed(error)
}

/** A low rating opens a mail to the broker's support. */
class NegativeRatingListener(private val appName: String, private val activity: MainActivity) : NegativeReviewListener {
    override fun onNegativeReview(stars: Int) {
        // ACTION_SENDTO with a bare "mailto:" limits the choice to mail apps and sets no
        // recipient. With stars = 2 the subject reads "<appName>: 2/5".
        val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_SUBJECT, "$appName: $stars/5")
        // runCatching swallows the failure when no app can handle the intent, so the rating flow
        // carries on.
        runCatching { activity.startActivity(mail) }
    }
}

/** A high rating opens the app's store page. */
class RatingListener : ReviewListener {
    override fun onReview(stars: Int) {
        val context = ATraderApp.appContext
        // The intent is started from the application context rather than an activity, which
        // requires FLAG_ACTIVITY_NEW_TASK. runCatching covers devices with no handler for market:
        // links.
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(store) }
    }
}
