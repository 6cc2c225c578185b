package com.lanredor.arktrader.data

import android.content.Intent
import com.lanredor.arktrader.ATraderApp
import kotlinx.coroutines.CoroutineScope

/**
 * Builds the coroutine block that opens the given settings intent from the main activity
 */
val InstallAPKLambda = { settingsIntent: Intent ->
    val block: suspend CoroutineScope.() -> Unit = {
        ATraderApp.mainActivity.startActivityForResult(
            settingsIntent, ATraderApp.REQUEST_INSTALL_PERMISSION)
    }
    block
}
