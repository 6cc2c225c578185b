package com.lanredor.arktrader.utils

import android.content.Context

/**
 * Network monitor of a screen.
 */
class NetworkMonitorUtil(private val context: Context)
