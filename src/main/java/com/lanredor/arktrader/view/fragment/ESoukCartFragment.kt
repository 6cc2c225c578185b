package com.lanredor.arktrader.view.fragment

import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.global.Constants

class ESoukCartFragment : PlainScreenFragment(R.string.esouq, Constants.NAV_ID_SOUK)
