/*
 * Both spinners list UserRepository.accounts in the same order, so a spinner position is an index
 * into that list. The tap handler checks the typed amount, builds a TransferForm and sends it
 * through FSRepository.transfer. In position mode the arguments bundle holds the amount still
 * left. Each successful transfer lowers that amount, so the next tap is checked against the
 * remainder.
 */
package com.lanredor.arktrader.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.model.TransferForm
import com.lanredor.arktrader.data.repository.FSRepository
import com.lanredor.arktrader.data.repository.UserRepository
import com.lanredor.arktrader.view.BaseActivity

/**
 * Transfer of money between the user's accounts, or of a position's amount (opened from Deals
 * with the position's script, open amount and title) from the logged-in account to another.
 */
class TransferMoneyFragment : BaseFragment() {
    companion object {
        fun newInstance() = TransferMoneyFragment()

        /**
         * The presence of "title" in these arguments is what switches the screen into position
         * mode.
         */
        fun newInstance(scriptId: Long, scriptName: String, amount: Double, title: String) =
            TransferMoneyFragment().apply {
                arguments = Bundle().apply {
                    putLong("scriptId", scriptId)
                    putString("scriptName", scriptName)
                    putDouble("amount", amount)
                    putString("title", title)
                }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        title = getString(R.string.transfer_m_p)
        toolBar()?.text = title
        val view = inflater.inflate(R.layout.transfer_money_fragment, container, false)
        // This is null when the fragment is made by the plain newInstance(), which sets no
        // arguments.
        val position = arguments?.getString("title")
        val accounts = UserRepository.accounts
        val from = view.findViewById<Spinner>(R.id.sp_from)
        val to = view.findViewById<Spinner>(R.id.sp_to)
        val amount = view.findViewById<EditText>(R.id.et_amount)
        fun labels(res: Int) = ArrayAdapter(inflater.context, android.R.layout.simple_spinner_item, accounts.map { getString(res, it.accountString()) })
        from.adapter = labels(R.string.transfer_from)
        to.adapter = labels(R.string.transfer_to)
        // If the logged-in user is not among the accounts, index -1 is raised to 0, the first
        // account.
        val current = accounts.indexOfFirst { it.id == AppManager.getInstance().loggedInUserId }.coerceAtLeast(0)
        from.setSelection(current)
        // The destination starts on a different account where it can. With 3 accounts and current
        // 2, it picks 0; with current 0, it picks 1. With a single account both spinners sit on 0,
        // and the tap is refused as the same account.
        to.setSelection(if (current == 0 && accounts.size > 1) 1 else 0)
        view.findViewById<TextView>(R.id.tv_position).apply {
            visibility = if (position == null) View.GONE else View.VISIBLE
            text = position
        }
        // A position belongs to the logged-in account: it is moved from there.
        if (position != null) {
            from.isEnabled = false
            // The field is prefilled with the position's whole remaining amount.
            amount.setText(AppManager.getInstance().formatAmount(requireArguments().getDouble("amount")))
        }
        view.findViewById<Button>(R.id.btn_transfer).setOnClickListener {
            // Text that is not a number gives null, which is rejected below.
            val value = amount.text.toString().toDoubleOrNull()
            // This is null in plain mode (no arguments); it is only dereferenced when position is
            // set.
            val most = arguments?.getDouble("amount")
            when {
                // Checks run in order: first a missing, zero or negative amount, then the limit,
                // then the same account.
                value == null || value <= 0 -> amount.error = getString(R.string.money_amount_error)
                // For example, 3 left and 5 typed shows transfer_max with 3.
                position != null && value > most!! -> amount.error = getString(R.string.transfer_max, AppManager.getInstance().formatAmount(most))
                // The spinners share indexes, so equal positions mean the same account.
                from.selectedItemPosition == to.selectedItemPosition -> (activity as BaseActivity).showToast(getString(R.string.transfer_same_account))
                else -> {
                    val host = activity as BaseActivity
                    host.showProgressHUD()
                    val form = TransferForm(
                        accounts[from.selectedItemPosition].id.toInt(), accounts[to.selectedItemPosition].id.toInt(), value,
                        arguments?.getLong("scriptId")?.toInt()
                    )
                    // An empty reply message shows money_sent instead.
                    FSRepository.transfer(form, host.answer { message ->
                        host.showToast(message.ifEmpty { getString(R.string.money_sent) })
                        if (position != null) {
                            // The remainder is stored back in the arguments so the next limit
                            // check uses it; for example, 5 left minus 2 sent leaves 3.
                            requireArguments().putDouble("amount", most!! - value)
                            amount.setText(AppManager.getInstance().formatAmount(most - value))
                        }
                    })
                }
            }
        }
        return view
    }

    override fun screenId(): Long = Constants.NAV_ID_TRANSFER
}
