/*
 * Shows the catalogue items chosen by SoukItemRepository.baseScriptItems, first from the cache and
 * again after getCatalogue succeeds. Each refresh also fetches the cart to keep MainActivity's
 * badge current. Both requests go out together, and their answers may arrive in either order.
 */
package com.lanredor.arktrader.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.repository.SoukItemRepository
import com.lanredor.arktrader.view.MainActivity
import com.lanredor.arktrader.view.adapter.SoukItemsAdapter

/**
 * The eSouk catalogue: the items offered for the base script (all, or the symbol chosen from its
 * quote action sheet). Each time it is shown it fetches the catalogue again, and the cart for the
 * toolbar's badge.
 */
class ESoukFragment : BaseFragment() {
    private var adapter: SoukItemsAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        title = getString(R.string.esouq)
        toolBar()?.text = title
        val view = inflater.inflate(R.layout.esouk_fragment, container, false)
        adapter = SoukItemsAdapter(view, R.string.souk_no_items)
        refresh()
        return view
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) refresh()
    }

    private fun refresh() {
        // Cached items appear at once; the list changes again only if the catalogue fetch
        // succeeds.
        adapter?.show(SoukItemRepository.baseScriptItems())
        SoukItemRepository.getCatalogue(object : RequestCallBack {
            override fun onSuccess(message: String) {
                adapter?.show(SoukItemRepository.baseScriptItems())
            }

            override fun onFailure(th: Throwable) {
                AppManager.getInstance().showError(th.message)
            }
        })
        SoukItemRepository.getCart(object : RequestCallBack {
            override fun onSuccess(message: String) {
                (activity as? MainActivity)?.takeIf { it.selectedPosition == Constants.NAV_ID_SOUK }?.updateCartBadge()
            }

            // A failed cart fetch is ignored here; only a catalogue failure reports an error.
            override fun onFailure(th: Throwable) {}
        })
    }

    override fun screenId(): Long = Constants.NAV_ID_SOUK
}
