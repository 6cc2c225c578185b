/*
 * Binds Symbol rows showing the name and the bid and ask with spread, each price coloured by
 * Symbol.getTextColor for its own change status. The selection lives in checkedIds, keyed by
 * symbol id, outside the rows, so it survives recycling and setItems. Switching editing redraws
 * every row to show or hide the check boxes. updateQuotes redraws only the rows whose symbols
 * changed.
 */
package com.lanredor.arktrader.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.model.Symbol

/**
 * Rows of the quotes list: symbol, bid and ask, each price coloured by its last move. In edit
 * mode each row has a check box, and a tap on the row checks it.
 */
class QuotesAdapter(private val onClick: (Symbol) -> Unit) : RecyclerView.Adapter<QuotesAdapter.Holder>() {
    var symbols: List<Symbol> = emptyList()
        private set
    /**
     * Keyed by id, so an id stays here even when its symbol is no longer in symbols.
     */
    val checkedIds = HashSet<Int>()
    var editing = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun setItems(list: List<Symbol>) {
        symbols = list
        notifyDataSetChanged()
    }

    /** Rebinds the rows of the symbols whose quote changed. */
    fun updateQuotes(changed: Collection<Symbol>) {
        // Ids go into a set for fast lookup. For example, with symbols [id 1, id 2, id 3] and
        // changed [id 3], only position 2 is redrawn.
        val ids = changed.map { it.id }.toSet()
        symbols.forEachIndexed { index, symbol -> if (symbol.id in ids) notifyItemChanged(index) }
    }

    override fun getItemCount(): Int = symbols.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.quote_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val symbol = symbols[position]
        holder.name.text = symbol.name
        holder.bid.text = symbol.formatPrice(symbol.bidWithSpread)
        holder.ask.text = symbol.formatPrice(symbol.askWithSpread)
        holder.bid.setTextColor(symbol.getTextColor(symbol.bidChangeStatus))
        holder.ask.setTextColor(symbol.getTextColor(symbol.askChangeStatus))
        holder.check.visibility = if (editing) View.VISIBLE else View.GONE
        // The listener is cleared before the state is set, so rebinding a recycled holder cannot
        // add or remove the id of the symbol it showed before.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.isChecked = symbol.id in checkedIds
        holder.check.setOnCheckedChangeListener { _, checked -> if (checked) checkedIds.add(symbol.id) else checkedIds.remove(symbol.id) }
        // In edit mode, toggle() fires the listener above, which updates checkedIds. Outside edit
        // mode the tap goes to onClick.
        holder.itemView.setOnClickListener { if (editing) holder.check.toggle() else onClick(symbol) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val check: CheckBox = view.findViewById(R.id.cb_quote)
        val name: TextView = view.findViewById(R.id.tv_quote_name)
        val bid: TextView = view.findViewById(R.id.tv_quote_bid)
        val ask: TextView = view.findViewById(R.id.tv_quote_ask)
    }
}
