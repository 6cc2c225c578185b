package com.lanredor.arktrader.view

import com.lanredor.arktrader.R

class ProfileActivity : PlainScreenActivity(R.string.profile_title)
