package com.lanredor.arktrader.view.fragment

import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.global.Constants

class AboutFragment : PlainScreenFragment(R.string.about, Constants.NAV_ID_ABOUT)
