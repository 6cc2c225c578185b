package com.lanredor.arktrader.view

import com.lanredor.arktrader.R

class DetailsActivity : PlainScreenActivity(R.string.quotes)
