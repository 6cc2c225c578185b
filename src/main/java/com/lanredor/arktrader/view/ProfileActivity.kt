package com.lanredor.arktrader.view

import android.os.Bundle
import android.widget.TextView
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.repository.UserRepository

/** The user's profile from the server: the user name and the accounts. */
class ProfileActivity : PlainScreenActivity(R.string.profile_title) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserRepository.getProfile { p ->
            findViewById<TextView>(R.id.tv_screen_title).append("\n" + (listOf(p.userName) + p.accounts).joinToString("\n"))
        }
    }
}
