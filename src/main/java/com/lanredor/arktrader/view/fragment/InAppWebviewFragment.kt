package com.lanredor.arktrader.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lanredor.arktrader.data.global.Constants

/**
 * A page inside the main screen (support; the online deposit and withdraw forms extend it): url
 * is loaded each time the screen is shown.
 */
open class InAppWebviewFragment : BaseFragment() {
    var url: String = ""
    private var web: WebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        toolBar()?.text = title
        return WebView(inflater.context).apply {
            webViewClient = WebViewClient()
            web = this
            loadUrl(this@InAppWebviewFragment.url)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) web?.loadUrl(url)
    }

    override fun screenId(): Long = Constants.NAV_ID_SUPPORT
}
