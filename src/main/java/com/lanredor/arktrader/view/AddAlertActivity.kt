package com.lanredor.arktrader.view

import com.lanredor.arktrader.R

class AddAlertActivity : PlainScreenActivity(R.string.alerts)
