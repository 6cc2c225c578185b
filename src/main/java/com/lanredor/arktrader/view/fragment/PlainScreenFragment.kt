package com.lanredor.arktrader.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanredor.arktrader.R

/**
 * A drawer screen with its title: the toolbar shows it and the screen is remembered as the last
 * one.
 */
open class PlainScreenFragment(private val titleRes: Int, private val screen: Long) : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        title = getString(titleRes)
        toolBar()?.text = title
        val view = inflater.inflate(R.layout.screen_plain, container, false)
        view.findViewById<TextView>(R.id.tv_screen_title).text = title
        return view
    }

    override fun screenId(): Long = screen
}
