/*
 * Shows History records as single lines of text in the platform's simple_list_item_1 layout.
 * setItems replaces the whole list and redraws every row.
 */
package com.lanredor.arktrader.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.arktrader.data.model.History

/**
 * Rows of the history: one line per closed deal or money move.
 */
class HistoryAdapter : RecyclerView.Adapter<HistoryAdapter.Holder>() {
    private var items: List<History> = emptyList()

    fun setItems(histories: List<History>) {
        items = histories
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val h = items[position]
        // Each field is printed with its toString, with two spaces setting off the time and the
        // profit.
        holder.text.text = "${h.time}  ${h.type} ${h.symbolName} ${h.amount}  ${h.profit}"
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)
}
