package com.lanredor.arktrader.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.repository.ServersRepository

/**
 * The app's name and version, the server's company, and the copyright line unless the server
 * record hides it (hideCopyrights).
 */
class AboutFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        title = getString(R.string.about)
        // When toolBar() returns null, only title is set.
        toolBar()?.text = title
        val view = inflater.inflate(R.layout.about_fragment, container, false)
        view.findViewById<TextView>(R.id.tv_about_name).text = getString(R.string.app_name)
        view.findViewById<TextView>(R.id.tv_about_version).text =
            getString(R.string.about_version, ATraderApp.getVersionName(), ATraderApp.getVersionCode())
        view.findViewById<TextView>(R.id.tv_about_company).text = AppManager.instance.currentServerName
        view.findViewById<TextView>(R.id.tv_about_copyright).visibility =
            if (ServersRepository.currentServer.hideCopyrights) View.GONE else View.VISIBLE
        return view
    }

    override fun screenId(): Long = Constants.NAV_ID_ABOUT
}
