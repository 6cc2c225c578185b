/*
 * Shows the cart's items in a SoukItemsAdapter over the esouk layout, with an empty-cart message.
 * Each refresh first shows the items SoukItemRepository already holds. It then fetches the cart,
 * and on success shows the new items and updates MainActivity's cart badge.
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
 * The logged-in account's eSouk cart, opened from the toolbar's cart; back and the toolbar's arrow
 * return to the catalogue. Each time it is shown it fetches the cart again.
 */
class ESoukCartFragment : BaseFragment() {
    /**
     * Created in onCreateView; until then, the safe calls in refresh leave the list untouched.
     */
    private var adapter: SoukItemsAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        title = getString(R.string.menu_title_cart)
        toolBar()?.text = title
        val view = inflater.inflate(R.layout.esouk_fragment, container, false)
        adapter = SoukItemsAdapter(view, R.string.souk_cart_empty)
        refresh()
        return view
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) refresh()
    }

    private fun refresh() {
        // The cached items are shown at once, so the list is filled while the request is in
        // flight.
        adapter?.show(SoukItemRepository.getCartItems())
        SoukItemRepository.getCart(object : RequestCallBack {
            override fun onSuccess(message: String) {
                adapter?.show(SoukItemRepository.getCartItems())
                (activity as? MainActivity)?.updateCartBadge()
            }

            override fun onFailure(th: Throwable) {
                // Only the throwable's message reaches showError.
                AppManager.getInstance().showError(th.message)
            }
        })
    }

    override fun screenId(): Long = Constants.NAV_ID_SOUK
}
