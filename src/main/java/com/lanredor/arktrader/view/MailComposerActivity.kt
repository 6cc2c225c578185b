/*
 * Lets the user write a mail whose recipient and subject can arrive prefilled from the launching
 * intent, then checks the three fields and sends them as a SendMailForm through
 * RetrofitClient.apiInterface. Each tap on send flags only the first blank field and stops there.
 * A failed request goes to AppManager's error display, and the block given after the callback to
 * enqueueFor shows a toast and closes the screen.
 */
package com.lanredor.arktrader.view

import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.api.RetrofitClient
import com.lanredor.arktrader.data.api.enqueueFor
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.model.DataModel

/**
 * Writes a mail: recipient, subject and body (extras "MailTo" and "MailSubject" fill the first
 * two); each must be filled before it is sent.
 */
class MailComposerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mail_composer)
        title = getString(R.string.mail_compose)
        // A missing extra gives null, and orEmpty turns that into an empty field rather than the
        // text "null".
        val to = findViewById<EditText>(R.id.et_mail_to).apply { setText(intent.getStringExtra("MailTo").orEmpty()) }
        val subject = findViewById<EditText>(R.id.et_mail_subject).apply { setText(intent.getStringExtra("MailSubject").orEmpty()) }
        val body = findViewById<EditText>(R.id.et_mail_body)
        findViewById<android.view.View>(R.id.btn_mail_send).setOnClickListener {
            // The pairs are checked in order: recipient, subject, body. For example, with the
            // recipient filled and both subject and body blank, only the subject gets an error on
            // this tap. Whitespace-only text counts as blank.
            val empty = listOf(to to R.string.mail_to_required, subject to R.string.mail_subject_required, body to R.string.mail_body_required)
                .firstOrNull { it.first.text.isBlank() }
            if (empty != null) {
                empty.first.error = getString(empty.second)
                return@setOnClickListener
            }
            // Recipient and subject are trimmed, but the body is sent exactly as typed.
            val form = DataModel.SendMailForm(to.text.toString().trim(), subject.text.toString().trim(), body.text.toString())
            RetrofitClient.apiInterface.sendMail(form).enqueueFor(object : RequestCallBack {
                override fun onSuccess(message: String) {}
                override fun onFailure(th: Throwable) = AppManager.instance.showError(th, null)
            }) {
                Toast.makeText(this, R.string.mail_sent, Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }
}
