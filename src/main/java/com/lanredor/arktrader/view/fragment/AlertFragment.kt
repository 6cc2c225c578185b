package com.lanredor.arktrader.view.fragment

import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.global.Constants

class AlertFragment : PlainScreenFragment(R.string.alerts, Constants.NAV_ID_ALERT)
