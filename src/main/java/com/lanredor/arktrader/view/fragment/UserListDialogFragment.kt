/*
 * The dialog reads and writes the activity-scoped DoTradeViewModel, so the trade screen in the
 * same activity sees the choice. Accounts already in selectedAccounts start checked. The checked
 * array changes on each tap but is only read on OK, so cancel keeps the earlier choice.
 */
package com.lanredor.arktrader.view.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.model.User
import com.lanredor.arktrader.data.repository.UserRepository
import com.lanredor.arktrader.view.BaseActivity
import com.lanredor.arktrader.view.viewmodel.DoTradeViewModel

/**
 * Picks the accounts that an order goes to; the choice goes to the trade screen's view model.
 */
class UserListDialogFragment : DialogFragment() {
    companion object {
        fun newInstance() = UserListDialogFragment()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val host = requireActivity()
        (host as? BaseActivity)?.hideProgressHUD()
        val viewModel = ViewModelProvider(host)[DoTradeViewModel::class.java]
        val accounts = UserRepository.accounts
        // Accounts are matched by id, not by object, against the earlier choice.
        val chosen = viewModel.selectedAccounts.value.orEmpty().map { it.id }.toSet()
        // The array shares its indexes with accounts and with the labels passed below.
        val checked = BooleanArray(accounts.size) { accounts[it].id in chosen }
        return AlertDialog.Builder(host)
            .setTitle(R.string.accounts)
            .setMultiChoiceItems(accounts.map { it.accountString() }.toTypedArray(), checked) { _, which, isChecked ->
                checked[which] = isChecked
            }
            .setPositiveButton(R.string.btn_ok) { _, _ ->
                viewModel.setSelectedAccounts(ArrayList<User>(accounts.filterIndexed { i, _ -> checked[i] }))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
