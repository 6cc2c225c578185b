package com.lanredor.arktrader.view

import android.os.Bundle
import android.widget.TextView
import com.lanredor.arktrader.R

/**
 * A screen opened over the main screen, showing its title.
 */
open class PlainScreenActivity(private val titleRes: Int) : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screen_plain)
        title = getString(titleRes)
        findViewById<TextView>(R.id.tv_screen_title).text = title
    }
}
