/*
 * Base screen for money requests. Subclasses pass a title resource and the repository that
 * submits, and may override form to put the branch in a different field. It observes the branch
 * list and starts a fetch. On submit it validates the amount and branch, shows progress and hands
 * the built form to the repository. The answer's block toasts the server message, or a default
 * text when that is empty, and closes.
 */
package com.lanredor.arktrader.view

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.model.Branch
import com.lanredor.arktrader.data.model.RequestForm
import com.lanredor.arktrader.data.repository.BranchRepository
import com.lanredor.arktrader.data.repository.RequestRepository
import com.lanredor.arktrader.view.fragment.answer

/**
 * A new request for the logged-in account: amount, branch and comment. The form checks the amount
 * and the branch, the server the rest; once it accepts, its list is fetched again and this closes.
 */
abstract class AddRequestActivity(private val titleRes: Int, private val repository: RequestRepository<*>) : BaseActivity() {
    /**
     * By default the branch goes in branchId; the deposit screen overrides this to send it as
     * bankId.
     */
    open fun form(userId: Int, amount: Double, branch: Branch, comment: String) = RequestForm(userId, amount, comment, branchId = branch.id)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_request)
        title = getString(titleRes)
        findViewById<TextView>(R.id.tv_title).text = title
        val branch = findViewById<Spinner>(R.id.sp_branch)
        // Each branch-list emission replaces the adapter, which resets the selection to the first
        // branch.
        BranchRepository.branches.observe(this) { branch.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, it) }
        BranchRepository.getBranches(answer())
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            val amount = findViewById<EditText>(R.id.et_amount)
            val value = amount.text.toString().toDoubleOrNull()
            // Null while the spinner has no items, for example before branches arrive.
            val place = branch.selectedItem as Branch?
            when {
                // Checks run in order, so an invalid amount is reported before a missing branch.
                value == null || value <= 0 -> amount.error = getString(R.string.money_amount_error)
                place == null -> showToast(getString(R.string.money_branch_error))
                else -> {
                    showProgressHUD()
                    val comment = findViewById<EditText>(R.id.et_comment).text.toString().trim()
                    // loggedInUserId is converted with toInt() for the form.
                    repository.addRequest(form(AppManager.getInstance().loggedInUserId.toInt(), value, place, comment), answer { message ->
                        showToast(message.ifEmpty { getString(R.string.money_sent) })
                        finish()
                    })
                }
            }
        }
    }
}
