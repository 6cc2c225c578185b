/*
 * Shows a symbol tree from AddSymbolViewModel in a list. shownSymbols feeds the adapter, each
 * search edit filters through the view model, and row taps go to the view model as its
 * GroupItemClickListener. When isScriptSaved turns true, the screen returns RESULT_OK and closes.
 * Back works in layers: a non-empty search is cleared first, then a page index above 0 is stepped
 * back, and only at the top does the activity close.
 */
package com.lanredor.arktrader.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.databinding.GroupItemBinding
import com.lanredor.arktrader.interfaces.GroupItemClickListener
import com.lanredor.arktrader.view.viewmodel.AddSymbolViewModel

/**
 * The symbol picker over AddSymbolViewModel: the groups and symbols of the open level, a search
 * over all symbols, and back that clears the search, then steps up a level, then closes. Opened
 * with "intent.bundle" holding script1 or script2, a picked symbol fills that sticky slot and the
 * screen returns RESULT_OK; otherwise a tapped symbol is added to the account's list.
 */
class AddSymbolActivity : BaseActivity() {
    private lateinit var viewModel: AddSymbolViewModel
    private lateinit var search: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_symbol)
        // The view model outlives rotation, so state such as the page index survives recreation.
        viewModel = ViewModelProvider(this)[AddSymbolViewModel::class.java]
        // The view model itself receives row taps, so clicks never pass through the activity.
        val adapter = GroupAdapter(viewModel)
        findViewById<RecyclerView>(R.id.rv_add_symbol).apply {
            layoutManager = LinearLayoutManager(this@AddSymbolActivity)
            this.adapter = adapter
        }
        // A null list is shown as empty.
        viewModel.shownSymbols.observe(this) { adapter.setItems(it.orEmpty()) }
        // Only true acts; false emissions are ignored.
        viewModel.isScriptSaved.observe(this) { saved ->
            if (saved) {
                setResult(RESULT_OK)
                finish()
            }
        }
        search = findViewById(R.id.et_symbol_search)
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit, including the clearing done by back.
                viewModel.filterSymbols(s.toString())
            }
        })
        // Bundle and initial load are set only on a first start. After recreation the retained
        // view model keeps its state, and reloading would reset it.
        if (savedInstanceState == null) {
            viewModel.setBundle(intent.getBundleExtra(INTENT_BUNDLE))
            viewModel.setupInit()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        when {
            // Setting empty text fires afterTextChanged, which refilters with an empty query.
            search.text.isNotEmpty() -> search.setText("")
            viewModel.pageIndex > 0 -> viewModel.onBackPressed()
            else -> super.onBackPressed()
        }
    }

    /** Rows of group_item: a folder with its checked/all symbol counts, or a symbol. */
    private class GroupAdapter(private val listener: GroupItemClickListener) : RecyclerView.Adapter<GroupAdapter.Holder>() {
        private var items: List<Symbol> = emptyList()

        fun setItems(list: List<Symbol>) {
            // Copies the list so later changes to the caller's list cannot change what the adapter
            // counts and binds without a notify.
            items = ArrayList(list)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(GroupItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val symbol = items[position]
            // currencyTypeId 2 marks a group row, shown with the folder icon and a count; any
            // other value is a plain symbol.
            val group = symbol.currencyTypeId == 2
            holder.binding.tvName.text = symbol.name
            holder.binding.imgFolder.visibility = if (group) View.VISIBLE else View.INVISIBLE
            // For example, 3 selected of 10 children shows as 3/10.
            holder.binding.tvCount.text = if (group) "${symbol.selectedChild}/${symbol.childCount}" else ""
            // The listener gets the item for both group and symbol rows and must tell them apart
            // itself.
            holder.binding.parentLl.setOnClickListener { listener.onCellClickListener(symbol) }
        }

        class Holder(val binding: GroupItemBinding) : RecyclerView.ViewHolder(binding.root)
    }

    companion object {
        /**
         * Extra key under which the opener passes the bundle handed to the view model.
         */
        const val INTENT_BUNDLE = "intent.bundle"
    }
}
