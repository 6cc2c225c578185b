package com.lanredor.arktrader.view

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.repository.UserRepository

/**
 * Shows the server's page at the "URL" extra, titled with the "IntentTitle" string resource; with
 * "AppendDetails"="true" the user's name and account id are added to the address.
 */
class RegisterRealActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(intent.getIntExtra("IntentTitle", R.string.app_name))
        var url = intent.getStringExtra("URL").orEmpty()
        val user = UserRepository.accounts.firstOrNull()
        if (intent.getStringExtra("AppendDetails") == "true" && user != null)
            url = url.removeSuffix("/") + "?username=${user.userName}&id=${user.accountId}"
        val web = WebView(this)
        web.settings.javaScriptEnabled = true
        web.webViewClient = WebViewClient()
        setContentView(web)
        web.loadUrl(url)
    }
}
