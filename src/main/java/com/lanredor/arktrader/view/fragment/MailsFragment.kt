package com.lanredor.arktrader.view.fragment

import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.global.Constants

class MailsFragment : PlainScreenFragment(R.string.mails, Constants.NAV_ID_MAILS)
