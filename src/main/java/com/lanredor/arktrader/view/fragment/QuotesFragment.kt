package com.lanredor.arktrader.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.JedisClient
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.data.repository.SymbolsRepository
import com.lanredor.arktrader.data.repository.UnPwRepository
import com.lanredor.arktrader.view.adapter.QuotesAdapter
import java.util.Observable
import java.util.Observer

/**
 * The account's symbols with live bid and ask. The list is the account's saved symbol ids, or
 * the server's default list; the favourites filter keeps the watchlist's.
 */
class QuotesFragment : BaseFragment(), Observer {
    private val adapter = QuotesAdapter { }
    private var emptyText: TextView? = null
    private var favList = false
    private var menu: Menu? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        title = getString(R.string.quotes)
        toolBar()?.text = title
        val view = inflater.inflate(R.layout.quotes_fragment, container, false)
        view.findViewById<RecyclerView>(R.id.rv_quotes).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = this@QuotesFragment.adapter
        }
        emptyText = view.findViewById(R.id.tv_quotes_empty)
        refreshSymbols()
        return view
    }

    override fun onResume() {
        super.onResume()
        JedisClient.addObserver(this)
        if (!AppManager.getInstance().isJedisRunning) JedisClient.run()
        refreshQuotesTabs()
    }

    override fun onPause() {
        super.onPause()
        JedisClient.deleteObserver(this)
    }

    override fun update(o: Observable?, arg: Any?) {
        if (arg is ArrayList<*>) adapter.updateQuotes(arg.filterIsInstance<Symbol>())
    }

    /** The saved (or default) symbol ids of the account. */
    private fun listIds(): List<String> =
        UnPwRepository.getSymbolIds().ifEmpty { ServersRepository.currentServer.quotesScriptIds.orEmpty() }
            .split("|").filter { it.isNotBlank() }

    private fun watchlist(): List<String> =
        ATraderApp.prefs.pull(AppManager.getInstance().loggedInUserId, "").split("|").filter { it.isNotBlank() }

    /** Rebuilds the list from the symbols held. */
    fun refreshSymbols() {
        val ids = if (favList) watchlist() else listIds()
        val symbols = ids.mapNotNull { id -> id.toIntOrNull()?.let { SymbolsRepository.getSymbolById(it) } }
            .filter { it.currencyTypeId == 1 }
        adapter.setItems(symbols)
        emptyText?.visibility = if (symbols.isEmpty()) View.VISIBLE else View.GONE
    }

    /** Fetches the symbols when forced or none are held yet, then rebuilds the list. */
    fun refreshQuotesTabs(force: Boolean = false) {
        if (!force && SymbolsRepository.symbolsList.isNotEmpty()) {
            refreshSymbols()
            return
        }
        SymbolsRepository.getSymbols(object : RequestCallBack {
            override fun onSuccess(message: String) {
                if (isAdded) refreshSymbols()
            }

            override fun onFailure(th: Throwable) {
                AppManager.getInstance().showError(th, null)
            }
        })
    }

    /** Redraws the rows (prices and colours). */
    fun updateChart() {
        adapter.notifyDataSetChanged()
    }

    fun setMenu(menu: Menu) {
        this.menu = menu
    }

    fun setEditing() {
        adapter.editing = !adapter.editing
        if (!adapter.editing) adapter.checkedIds.clear()
    }

    fun setCheckBoxesVal(checked: Boolean) {
        adapter.checkedIds.clear()
        if (checked) adapter.checkedIds.addAll(adapter.symbols.map { it.id })
        adapter.notifyDataSetChanged()
    }

    fun isFavList(): Boolean = favList

    fun setFavList() {
        favList = !favList
        refreshSymbols()
        if (favList && adapter.itemCount == 0) {
            Toast.makeText(requireContext(), R.string.quotes_watchlist_empty, Toast.LENGTH_SHORT).show()
        }
    }

    override fun screenId(): Long = Constants.NAV_ID_QUOTES
}
