package com.lanredor.arktrader.view

import com.lanredor.arktrader.R

class RegisterRealActivity : PlainScreenActivity(R.string.app_name)
