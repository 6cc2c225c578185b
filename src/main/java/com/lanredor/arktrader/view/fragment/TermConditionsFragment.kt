/*
 * Loads the current server's eulaURL into a WebView and forwards the two button taps to the host
 * activity. The host must implement TermsClickListener, or the cast in onCreateView throws.
 */
package com.lanredor.arktrader.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.webkit.WebView
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.interfaces.TermsClickListener

/**
 * The server's terms, with accept and reject for the host screen.
 */
class TermConditionsFragment : BaseFragment() {
    companion object {
        fun newInstance() = TermConditionsFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_terms, container, false)
        // A server without eulaURL loads an empty address.
        view.findViewById<WebView>(R.id.web_terms).loadUrl(ServersRepository.currentServer.eulaURL.orEmpty())
        // A host that does not implement TermsClickListener makes this cast throw
        // ClassCastException.
        val listener = activity as TermsClickListener
        // Accept takes the terms off the screen; the host posts the acceptance.
        view.findViewById<Button>(R.id.btn_accept_terms).setOnClickListener {
            // commitAllowingStateLoss lets the removal go through even after the host's state is
            // saved. It is done before termsAccepted.
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            listener.termsAccepted()
        }
        // Reject leaves the fragment on screen; what follows is up to the host.
        view.findViewById<Button>(R.id.btn_reject_terms).setOnClickListener { listener.termsRejected() }
        return view
    }
}
