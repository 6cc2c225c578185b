package com.lanredor.arktrader.view

import com.lanredor.arktrader.R

class AddSymbolActivity : PlainScreenActivity(R.string.quotes)
