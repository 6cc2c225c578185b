/*
 * Feeds the deals RecyclerView one flat list of Trade rows in which header rows mark where
 * sections start. A header's section is every non-header row after it up to the next header.
 * allTrades holds the last full list and filtered holds what is drawn; all positions below index
 * filtered. The query stored by setQuery takes effect on the next setDeals or filter run. Header
 * buttons send their section to the listeners. The select helpers rewrite isChecked on the Trade
 * objects of one section.
 */
package com.lanredor.arktrader.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jay.widget.StickyHeaders
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.global.DealsItemType
import com.lanredor.arktrader.data.model.Trade
import com.lanredor.arktrader.interfaces.DealsItemClickListener
import com.lanredor.arktrader.interfaces.DealsSelectAllClickListener
import com.lanredor.arktrader.interfaces.OrderHeaderClickListener
import com.lanredor.arktrader.interfaces.PositionHeaderClickListener
import com.lanredor.arktrader.view.BaseActivity

/**
 * The deals list: a positions header and its positions, then an orders header and the orders.
 * A query keeps the rows whose symbol name contains it (headers stay).
 */
class DealsAdapter(
    deals: List<Trade>?,
    private val recyclerView: RecyclerView,
    private val itemClickListener: DealsItemClickListener,
    private val positionHeaderListener: PositionHeaderClickListener,
    private val orderHeaderListener: OrderHeaderClickListener,
    private val selectAllListener: DealsSelectAllClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable, StickyHeaders {

    /**
     * A null list becomes an empty one.
     */
    private var allTrades: List<Trade> = deals.orEmpty()
    private var filtered: List<Trade> = allTrades
    private var query = ""

    fun setDeals(deals: List<Trade>) {
        allTrades = deals
        filtered = applyQuery(deals)
        notifyDataSetChanged()
    }

    /**
     * Only stores the text. Rows change after the next setDeals call or getFilter().filter(...)
     * run.
     */
    fun setQuery(text: String) {
        query = text
    }

    fun getFilteredTrades(): List<Trade> = filtered

    private fun isHeader(trade: Trade) =
        trade.itemType == DealsItemType.TYPE_POSITION_HEADER || trade.itemType == DealsItemType.TYPE_ORDER_HEADER

    /**
     * Matching ignores case, and headers are always kept, even with no rows under them. For
     * example, query "eur" on [positions header, EURUSD, GBPUSD, orders header, EURJPY] gives
     * [positions header, EURUSD, orders header, EURJPY].
     */
    private fun applyQuery(deals: List<Trade>): List<Trade> =
        if (query.isBlank()) deals else deals.filter { isHeader(it) || it.script.name.contains(query, true) }

    override fun getFilter(): Filter = object : Filter() {
        // The constraint argument is ignored; the stored query is applied to the full list. Filter
        // runs this off the main thread and publishResults on it.
        override fun performFiltering(constraint: CharSequence?): FilterResults =
            FilterResults().apply { values = applyQuery(allTrades) }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // values holds the List<Trade> built by performFiltering just above.
            filtered = results.values as List<Trade>
            notifyDataSetChanged()
        }
    }

    /** The rows of the header at headerPosition's section. */
    private fun section(headerPosition: Int): List<Trade> =
        filtered.drop(headerPosition + 1).takeWhile { !isHeader(it) }

    /**
     * isChecked is written on the Trade objects that allTrades also holds, so the checks stay when
     * the query changes.
     */
    private fun check(headerPosition: Int, rule: (Trade) -> Boolean) {
        section(headerPosition).forEach { it.isChecked = rule(it) }
        notifyDataSetChanged()
    }

    fun unselectAllPositions(headerPosition: Int) = check(headerPosition) { false }
    fun selectAllPositions(headerPosition: Int) = check(headerPosition) { true }
    /**
     * A row with pl exactly 0 is left unchecked by both the profitable and the unprofitable rule.
     */
    fun selectProfitablePositions(headerPosition: Int) = check(headerPosition) { it.pl > 0 }
    fun selectUnprofitablePositions(headerPosition: Int) = check(headerPosition) { it.pl < 0 }

    /** Once: points at the positions header's select button. */
    fun showIntroHeader() {
        // The pref is written just before the intro is shown, so it appears at most once.
        if (ATraderApp.prefs.pull("DEALS_HEADER_INTRO_SEEN", false)) return
        // Only rows currently attached are searched. If no header is on screen, the method returns
        // without writing the pref, so a later call can try again.
        val header = (0 until recyclerView.childCount).map { recyclerView.getChildAt(it) }
            .firstOrNull { recyclerView.getChildViewHolder(it) is HeaderHolder } ?: return
        val activity = recyclerView.context as? BaseActivity ?: return
        ATraderApp.prefs.push("DEALS_HEADER_INTRO_SEEN", true)
        activity.showIntroScreens(
            activity.setIntroTargetsView(
                header.findViewById(R.id.btn_deals_select), activity.getString(R.string.deals_header_intro_title),
                activity.getString(R.string.deals_header_intro_description)
            ), ::introSeen
        )
    }

    /**
     * Nothing needs doing once the intro is dismissed.
     */
    private fun introSeen() = Unit

    override fun isStickyHeader(position: Int): Boolean = isHeader(filtered[position])

    override fun getItemCount(): Int = filtered.size

    /**
     * The item type is the view type. onCreateViewHolder maps both header types to HeaderHolder
     * and every other type to ItemHolder.
     */
    override fun getItemViewType(position: Int): Int = filtered[position].itemType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == DealsItemType.TYPE_POSITION_HEADER || viewType == DealsItemType.TYPE_ORDER_HEADER)
            HeaderHolder(inflater.inflate(R.layout.deals_header, parent, false))
        else ItemHolder(inflater.inflate(R.layout.deals_item, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val trade = filtered[position]
        if (holder is HeaderHolder) {
            val positions = trade.itemType == DealsItemType.TYPE_POSITION_HEADER
            holder.title.setText(if (positions) R.string.deals_positions else R.string.deals_orders)
            // bindingAdapterPosition is read at tap time, so the section matches the header's
            // current place even after the list has shifted.
            holder.close.setOnClickListener {
                if (positions) positionHeaderListener.onCloseClickListener(section(holder.bindingAdapterPosition))
                else orderHeaderListener.onOrderCloseClickListener(section(holder.bindingAdapterPosition))
            }
            holder.select.setOnClickListener { selectAllListener.onSelectAllClickListener(trade, holder.bindingAdapterPosition) }
        } else if (holder is ItemHolder) {
            val app = AppManager.getInstance()
            // The old listener is removed before isChecked is set. Otherwise a recycled holder
            // would write the new state into the Trade it showed before.
            holder.check.setOnCheckedChangeListener(null)
            holder.check.isChecked = trade.isChecked
            holder.check.setOnCheckedChangeListener { _, checked -> trade.isChecked = checked }
            // Rows with a positive ticketID are drawn as positions, and all other rows as orders.
            if (trade.ticketID > 0) {
                holder.name.text = "#${trade.ticketID} ${trade.script.name} ${trade.positionType} ${app.formatAmount(trade.posOpenAmount)} @ ${trade.script.formatPrice(trade.posPrice)}"
                holder.value.text = app.formatMoney(trade.pl)
                // Negative P/L is red; zero and positive are blue_200.
                holder.value.setTextColor(holder.value.context.getColor(if (trade.pl < 0) R.color.color_red_price else R.color.color_blue_200))
            } else {
                holder.name.text = "#${trade.orderId} ${trade.script.name} ${trade.stringFromLimitType} ${app.formatAmount(trade.orderAmount)}"
                // Rows with orderType 5 show their SL and TP prices instead of an order price.
                holder.value.text = if (trade.orderType == 5) "SL ${trade.script.formatPrice(trade.sl)} TP ${trade.script.formatPrice(trade.tp)}" else trade.script.formatPrice(trade.orderPrice)
                holder.value.setTextColor(holder.value.context.getColor(R.color.black))
            }
            holder.itemView.setOnClickListener { itemClickListener.onCellClickListener(trade) }
        }
    }

    class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_deals_header)
        val close: Button = view.findViewById(R.id.btn_deals_close)
        val select: Button = view.findViewById(R.id.btn_deals_select)
    }

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val check: CheckBox = view.findViewById(R.id.cb_deal)
        val name: TextView = view.findViewById(R.id.tv_deal)
        val value: TextView = view.findViewById(R.id.tv_deal_value)
    }
}
