/*
 * Shows the server's online deposit page in the in-app web view, with the first account's user
 * name and id added to its address.
 */
package com.lanredor.arktrader.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.repository.ServersRepository

/** The server's online deposit form inside the main screen, for the first account (openDeposit). */
class DepositFragment : InAppWebviewFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The server's commissionAsPremium flag picks the advance-fund title over the deposit-fund
        // one.
        title = getString(if (ServersRepository.currentServer.commissionAsPremium) R.string.advance_fund else R.string.deposit_fund)
        url = accountPageUrl(ServersRepository.currentServer.onlineDepositURL)
        // url must be set before super.onCreateView, which loads it into the new WebView.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun screenId(): Long = Constants.NAV_ID_DEPOSIT
}
