package com.lanredor.arktrader.view.fragment

import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.global.Constants

class AccountFragment : PlainScreenFragment(R.string.accounts, Constants.NAV_ID_ACCOUNTS)
