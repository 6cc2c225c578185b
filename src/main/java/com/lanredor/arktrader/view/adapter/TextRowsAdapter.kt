/*
 * A generic adapter that draws each item as one simple_list_item_1 text row, using the caller's
 * text and bold functions and an optional tap handler. Assigning items redraws the whole list.
 * chooseDialog builds a similar column of text rows by hand inside an AlertDialog.
 */
package com.lanredor.arktrader.view.adapter

import android.app.AlertDialog
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Rows of one text each (bold where bold() says so); a tap on a row goes to onClick.
 */
class TextRowsAdapter<T>(
    private val text: (T) -> CharSequence,
    private val bold: (T) -> Boolean = { false },
    private val onClick: ((T) -> Unit)? = null,
) : RecyclerView.Adapter<TextRowsAdapter.Holder>() {
    var items: List<T> = emptyList()
        set(value) { field = value; notifyDataSetChanged() }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.text.text = text(item)
        // The typeface is set on every bind because recycled rows keep the style of their last
        // item.
        holder.text.setTypeface(null, if (bold(item)) Typeface.BOLD else Typeface.NORMAL)
        // Without onClick, null is passed, which removes any listener left over from the row's
        // last item.
        holder.text.setOnClickListener(onClick?.let { { _: android.view.View -> it(item) } })
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)
}

/** A dialog listing choices as tappable rows; picking one closes it. */
fun chooseDialog(context: Context, title: CharSequence, choices: List<String>, onPick: (Int) -> Unit): AlertDialog {
    val box = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    val dialog = AlertDialog.Builder(context).setTitle(title).setView(box).create()
    // The index into choices goes back to the caller, so the caller can map it to its own data.
    choices.forEachIndexed { i, label ->
        val row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, box, false) as TextView
        row.text = label
        // The dialog is dismissed before onPick runs.
        row.setOnClickListener { dialog.dismiss(); onPick(i) }
        box.addView(row)
    }
    // The dialog is already showing when it is returned; the caller keeps it in order to dismiss
    // it later.
    return dialog.also { it.show() }
}
