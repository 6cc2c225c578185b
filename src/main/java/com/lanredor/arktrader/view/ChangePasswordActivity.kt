package com.lanredor.arktrader.view

import com.lanredor.arktrader.R

class ChangePasswordActivity : PlainScreenActivity(R.string.change_password)
