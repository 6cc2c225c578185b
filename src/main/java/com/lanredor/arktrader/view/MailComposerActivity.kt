package com.lanredor.arktrader.view

import com.lanredor.arktrader.R

class MailComposerActivity : PlainScreenActivity(R.string.mails)
