package com.lanredor.arktrader.view.fragment

import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.global.Constants

class NetDealsFragment : PlainScreenFragment(R.string.net_deals, Constants.NAV_ID_NETDEALS)
