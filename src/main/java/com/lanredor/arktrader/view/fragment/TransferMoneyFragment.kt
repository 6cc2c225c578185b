package com.lanredor.arktrader.view.fragment

import android.os.Bundle
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.global.Constants

/**
 * Transfer of money between the user's accounts, or of a position's amount.
 */
class TransferMoneyFragment : PlainScreenFragment(R.string.transfer_m_p, Constants.NAV_ID_TRANSFER) {
    companion object {
        fun newInstance() = TransferMoneyFragment()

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
}
