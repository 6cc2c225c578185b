package com.lanredor.arktrader.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.repository.BranchRepository
import com.lanredor.arktrader.data.repository.RequestRepository
import com.lanredor.arktrader.data.repository.UserRepository
import com.lanredor.arktrader.databinding.CashLoanItemBinding
import com.lanredor.arktrader.view.BaseActivity

/*
 * What the money and account screens share: the list screen, the request lists' rows, the
 * answer of a server call, and the account's page address.
 */

/** Hides the progress HUD, then runs ok with the server's message, or shows the server's error. */
fun BaseActivity?.answer(ok: (String) -> Unit = {}) = object : RequestCallBack {
    override fun onSuccess(message: String) {
        this@answer?.hideProgressHUD()
        ok(message)
    }

    override fun onFailure(th: Throwable) {
        this@answer?.hideProgressHUD()
        AppManager.getInstance().showError(th, null)
    }
}

/** A page of the server's with the first account's user name and id, as openSupport builds it. */
fun accountPageUrl(page: String): String {
    val account = UserRepository.accounts.firstOrNull()
    val url = page.removeSuffix("/") + "?username=" + account?.userName + "&id=" + account?.accountId
    return if (url.startsWith("http://") || url.startsWith("https://")) url else "https://$url"
}

/** A drawer screen listing rows; refresh() runs when it is created and each time it is shown again. */
abstract class ListScreenFragment(private val titleRes: Int, private val screen: Long) : BaseFragment() {
    private lateinit var rows: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        title = getString(titleRes)
        toolBar()?.text = title
        return inflater.inflate(R.layout.list_screen, container, false).also { rows = it.findViewById(R.id.ll_rows) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refresh()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) refresh()
    }

    abstract fun refresh()

    protected fun <T> show(items: List<T>, row: (T) -> View) {
        rows.removeAllViews()
        if (items.isEmpty()) rows.addView(TextView(context).apply { setText(R.string.money_list_empty) })
        items.forEach { rows.addView(row(it)) }
    }

    override fun screenId(): Long = screen
}

/** A list of the account's requests of one kind, each in a cash_loan_item row. */
abstract class RequestsFragment<T>(titleRes: Int, screen: Long, private val repository: RequestRepository<T>) :
    ListScreenFragment(titleRes, screen) {

    abstract fun CashLoanItemBinding.bind(request: T)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val rows = Observer<Any?> {
            show(repository.requests.value.orEmpty()) { request -> CashLoanItemBinding.inflate(layoutInflater).apply { bind(request) }.root }
        }
        repository.requests.observe(viewLifecycleOwner, rows)
        BranchRepository.branches.observe(viewLifecycleOwner, rows)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun refresh() {
        BranchRepository.getBranches((activity as? BaseActivity).answer())
        if (!repository.fetched) repository.getRequests((activity as? BaseActivity).answer())
    }

    /** The row of a request: date, status, amount at its branch, the user's and the back office's comments. */
    protected fun CashLoanItemBinding.fill(date: String, status: Int, amount: Double, placeId: Int, comment: String, adminComment: String?) {
        cbRequest.visibility = View.GONE
        tvReqDate.text = date
        tvStatus.setText(listOf(R.string.request_pending, R.string.request_approved, R.string.request_rejected).getOrElse(status) { R.string.request_pending })
        tvDetails.text = getString(R.string.request_details, AppManager.getInstance().formatMoney(amount), BranchRepository.name(placeId))
        tvEnable.text = comment
        tvAdminComment.text = adminComment.orEmpty()
    }
}
