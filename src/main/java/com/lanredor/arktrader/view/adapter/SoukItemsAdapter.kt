/*
 * Wires itself into a given eSouk root view. The constructor finds the RecyclerView, gives it a
 * vertical LinearLayoutManager, attaches this adapter and keeps the empty-state TextView. show()
 * replaces the rows and shows the empty text only when there are none.
 */
package com.lanredor.arktrader.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.model.SoukItem
import com.lanredor.arktrader.data.repository.SymbolsRepository
import java.util.Locale

/**
 * The rows of an eSouk screen (esouk_fragment): each item's name, symbol and price; the empty text
 * shows when there are none.
 */
class SoukItemsAdapter(root: View, private val emptyText: Int) : RecyclerView.Adapter<SoukItemsAdapter.Holder>() {
    private val empty: TextView = root.findViewById(R.id.tv_souk_empty)
    private var items: List<SoukItem> = emptyList()

    /**
     * Property initializers and init blocks run in order, so empty and items are already set when
     * the list is attached and starts asking for the count.
     */
    init {
        root.findViewById<RecyclerView>(R.id.rv_souk_items).let {
            it.layoutManager = LinearLayoutManager(root.context)
            it.adapter = this
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_souk_name)
        val symbol: TextView = view.findViewById(R.id.tv_souk_symbol)
        val price: TextView = view.findViewById(R.id.tv_souk_price)
    }

    fun show(list: List<SoukItem>) {
        // toList makes a new list, so later changes to the caller's list do not reach the rows
        // unless show() is called again.
        items = list.toList()
        empty.setText(emptyText)
        empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.souk_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        // The symbol is looked up by currencyId; an unknown id leaves the cell empty.
        holder.symbol.text = SymbolsRepository.getSymbolById(item.currencyId)?.name.orEmpty()
        // A fixed English locale gives the same format on every device, so 1234.5 becomes
        // "1,234.50".
        holder.price.text = String.format(Locale.ENGLISH, "%,.2f", item.price)
    }
}
