/*
 * Lists mails from MailRepository in a RecyclerView with an unread count above it, and both are
 * rebuilt each time mMails changes. Creating the view requests the last month's mails. Tapping a
 * row fetches that mail's body, shows it in a dialog and marks the mail read if it was unread.
 */
package com.lanredor.arktrader.view.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.model.Mail
import com.lanredor.arktrader.data.repository.MailRepository
import com.lanredor.arktrader.view.adapter.TextRowsAdapter

/**
 * The last month's mails, newest first and unread ones in bold, under the unread count. Opening a
 * mail shows its body and marks it read.
 */
class MailsFragment : BaseFragment() {
    /**
     * Unread mails get the row flag, and the third argument makes a tap on a row call openMail.
     */
    private val adapter = TextRowsAdapter<Mail>({ "${it.subject}\n${it.sender}  ${it.mailDate}" }, { !it.mailRead }, ::openMail)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        title = getString(R.string.mails)
        toolBar()?.text = title
        val view = inflater.inflate(R.layout.mails_fragment, container, false)
        view.findViewById<RecyclerView>(R.id.rv_mails).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = this@MailsFragment.adapter
        }
        val unread = view.findViewById<TextView>(R.id.tv_unread)
        // Counted from the list: notifyNewMail sets the list before it updates unReadMails.
        MailRepository.mMails.observe(viewLifecycleOwner) { mails ->
            adapter.items = mails
            unread.text = getString(R.string.mails_unread, mails.count { !it.mailRead })
        }
        // This is requested after observe is set up, so the rows update when the repository
        // publishes the fetched mails.
        MailRepository.getMailLastMonth()
        return view
    }

    private fun openMail(mail: Mail) {
        MailRepository.getMailBody(mail.mailId.toString(), object : RequestCallBack {
            override fun onSuccess(message: String) {
                // The success message is used as the mail's body.
                AlertDialog.Builder(requireContext()).setTitle(mail.subject).setMessage(message)
                    .setPositiveButton(android.R.string.ok, null).show()
                // The read mark is requested only for mails unread when tapped, and only after the
                // body has been shown.
                if (!mail.mailRead) MailRepository.readMail(mail.mailId)
            }

            override fun onFailure(th: Throwable) = AppManager.instance.showError(th, null)
        })
    }

    override fun screenId(): Long = Constants.NAV_ID_MAILS
}
