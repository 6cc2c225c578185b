package com.lanredor.arktrader.view.fragment

import android.os.Bundle
import android.webkit.WebView
import com.lanredor.arktrader.view.BaseActivity

/**
 * Shows the page at the "url" extra, titled with the "title" extra.
 */
class WebViewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title").orEmpty()
        val web = WebView(this)
        setContentView(web)
        web.loadUrl(intent.getStringExtra("url").orEmpty())
    }
}
