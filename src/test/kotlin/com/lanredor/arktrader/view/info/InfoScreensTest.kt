package com.lanredor.arktrader.view.info

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.R
import com.lanredor.arktrader.view.NewsDetailActivity
import com.lanredor.arktrader.view.fragment.WebViewActivity
import com.lanredor.arktrader.view.info.Screens.choose
import com.lanredor.arktrader.view.info.Screens.rows
import com.lanredor.arktrader.view.info.Screens.tap
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StandInServer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** About (I6), the economic calendar (I5) and the news feeds (I4). */
@RunWith(RobolectricTestRunner::class)
class InfoScreensTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    @Test
    fun aboutShowsNameVersionCompanyAndCopyright() {
        val main = AppTest.login("demo", "demo123").get()
        main.choose("About")
        fun text(id: Int) = main.findViewById<TextView>(id).takeIf { it.isShown }?.text?.toString()
        assertEquals(listOf("ArkTrader", "Version 7.1.2116 (build 2116)", "ArkTrader Demo", "© Lanredor. All rights reserved."),
            listOf(R.id.tv_about_name, R.id.tv_about_version, R.id.tv_about_company, R.id.tv_about_copyright).map(::text))
    }

}
