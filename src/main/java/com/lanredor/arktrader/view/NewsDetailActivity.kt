package com.lanredor.arktrader.view

import com.lanredor.arktrader.R

class NewsDetailActivity : PlainScreenActivity(R.string.news)
