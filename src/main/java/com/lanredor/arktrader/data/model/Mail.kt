/*
 * One mailbox entry; mailRead is var so MailReadCallback can flip it locally.
 */
package com.lanredor.arktrader.data.model

data class Mail(
    val mailId: Int = 0,
    val subject: String = "",
    val sender: String = "",
    val mailDate: String = "",
    var mailRead: Boolean = false
)
