package com.lanredor.arktrader.data

import android.content.Intent
import com.lanredor.arktrader.ATraderApp
import kotlinx.coroutines.CoroutineScope

private const val INSTALL_APK_REQUEST_CODE = 101

/**
 * Builds the coroutine block that opens the given settings intent from the main activity
 */
val InstallAPKLambda = { settingsIntent: Intent ->
    val block: suspend CoroutineScope.() -> Unit = {
        ATraderApp.mainActivity.startActivityForResult(
            settingsIntent, INSTALL_APK_REQUEST_CODE)
    }
    block
}
