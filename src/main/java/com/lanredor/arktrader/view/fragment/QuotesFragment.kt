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
import com.google.android.material.tabs.TabLayout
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
import com.lanredor.arktrader.view.MainActivity
import com.lanredor.arktrader.view.adapter.QuotesAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Observable
import java.util.Observer

/**
 * The account's symbols with live bid and ask. The list is the account's saved symbol ids, or
 * the server's default list (saved as the account's list the first time it is shown); the
 * favourites filter keeps those in the watchlist. With the isQuoteGrouping pref, one tab per group of
 * the listed symbols shows that group's symbols. A tap on a row opens the symbol's action sheet;
 * in edit mode it checks the row, and leaving edit mode removes the checked symbols from the list.
 */
class QuotesFragment : BaseFragment(), Observer {
    private val adapter = QuotesAdapter { symbol -> (activity as? MainActivity)?.onStickyClick(symbol) }
    private var emptyText: TextView? = null
    private var tabs: TabLayout? = null
    private var favList = false
    private var menu: Menu? = null
    /** The group whose tab is selected (its id), kept across rebuilds of the tabs. */
    private var selectedGroupId = 0
    private var listed: List<Symbol> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        title = getString(R.string.quotes)
        toolBar()?.text = title
        val view = inflater.inflate(R.layout.quotes_fragment, container, false)
        view.findViewById<RecyclerView>(R.id.rv_quotes).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = this@QuotesFragment.adapter
        }
        emptyText = view.findViewById(R.id.tv_quotes_empty)
        tabs = view.findViewById<TabLayout>(R.id.tl_quote_groups).apply {
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    selectedGroupId = tab.tag as Int
                    showGroup()
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
        }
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

    private fun defaultIds(): String = ServersRepository.currentServer.quotesScriptIds.orEmpty()

    /** The saved (or default) symbol ids of the account. */
    private fun listIds(): List<String> =
        UnPwRepository.getSymbolIds().ifEmpty { defaultIds() }.split("|").filter { it.isNotBlank() }

    private fun watchlist(): List<String> =
        ATraderApp.prefs.pull(AppManager.getInstance().loggedInUserId, "").split("|").filter { it.isNotBlank() }

    private fun saveIds(ids: List<String>) {
        CoroutineScope(Dispatchers.IO).launch { UnPwRepository.setSymbolsIdsToDb(ids.joinToString("|")) }
    }

    /** Rebuilds the list (and the group tabs) from the symbols held. */
    fun refreshSymbols() {
        val ids = listIds()
        // The server's default list becomes the account's own, so adding a symbol keeps it.
        if (UnPwRepository.getSymbolIds().isEmpty() && ids.isNotEmpty()) saveIds(ids)
        // Symbols in the list are checked: the add-symbol screen offers only the others.
        SymbolsRepository.symbolsList.forEach { if (it.currencyTypeId == 1) it.isChecked = it.id.toString() in ids }
        val shown = if (favList) ids.filter { it in watchlist() } else ids
        listed = shown.mapNotNull { id -> id.toIntOrNull()?.let { SymbolsRepository.getSymbolById(it) } }
            .filter { it.currencyTypeId == 1 }
        refreshTabs()
        showGroup()
    }

    private fun refreshTabs() {
        val tabs = tabs ?: return
        val grouping = ATraderApp.prefs.pull("isQuoteGrouping", false)
        tabs.visibility = if (grouping) View.VISIBLE else View.GONE
        val groups = if (grouping) listed.map { it.parentId }.distinct() else emptyList()
        if (groups != (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.tag }) {
            val keep = selectedGroupId
            tabs.removeAllTabs()
            groups.forEach { id ->
                tabs.addTab(tabs.newTab().setTag(id).setText(SymbolsRepository.getSymbolById(id)?.name ?: ""), false)
            }
            groups.indexOf(keep).coerceAtLeast(0).takeIf { groups.isNotEmpty() }?.let { tabs.getTabAt(it)!!.select() }
        }
        if (groups.isEmpty()) selectedGroupId = 0
    }

    /** Shows the listed symbols of the selected group (all of them without grouping). */
    private fun showGroup() {
        val symbols = if (selectedGroupId == 0) listed else listed.filter { it.parentId == selectedGroupId }
        adapter.setItems(symbols)
        emptyText?.setText(if (favList) R.string.quotes_watchlist_empty else R.string.quotes_empty)
        emptyText?.visibility = if (symbols.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Fetches the symbols when forced or none are held yet, then rebuilds the list. A new process has
     * no session until MainActivity's check logs in again, and that login forces the fetch.
     */
    fun refreshQuotesTabs(force: Boolean = false) {
        if (!force && SymbolsRepository.symbolsList.isNotEmpty() || AppManager.getInstance().token.isEmpty()) {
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

    /**
     * Enters or leaves edit mode, showing the toolbar items of the mode. Leaving it removes the
     * checked symbols from the account's list.
     */
    fun setEditing() {
        adapter.editing = !adapter.editing
        menu?.run {
            findItem(R.id.done)?.isVisible = adapter.editing
            findItem(R.id.checkAll)?.isVisible = adapter.editing
            findItem(R.id.uncheckAll)?.isVisible = adapter.editing
            findItem(R.id.edit)?.isVisible = !adapter.editing
            findItem(R.id.add_symbol)?.isVisible = !adapter.editing
            // As MainActivity shows it: only with more than five symbols.
            findItem(R.id.favFilter)?.isVisible =
                !adapter.editing && SymbolsRepository.symbolsList.count { it.currencyTypeId == 1 } > 5
        }
        if (!adapter.editing && adapter.checkedIds.isNotEmpty()) {
            val removed = adapter.checkedIds.map { it.toString() }
            saveIds(listIds() - removed.toSet())
            SymbolsRepository.symbolsList.forEach { if (it.id.toString() in removed) it.isChecked = false }
            listed = listed.filter { it.id.toString() !in removed }
            refreshTabs()
            showGroup()
        }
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
