/*
 * Stand-in for the sticky-headers library (com.jay.widget), which the registry does not serve:
 * a vertical LinearLayoutManager that draws the header of the first visible row over the top of the
 * list, pushed up by the next header as it arrives.
 */
package com.jay.widget

import android.content.Context
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class StickyHeadersLinearLayoutManager<T>(context: Context?) : LinearLayoutManager(context)
        where T : RecyclerView.Adapter<*>?, T : StickyHeaders? {

    private var headerHolder: RecyclerView.ViewHolder? = null

    /**
     * The header is only painted over the list, so it cannot be touched or clicked, unlike the
     * library, which lays the header out as a real child view of the RecyclerView.
     */
    private val decoration = object : RecyclerView.ItemDecoration() {
        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            drawStickyHeader(c, parent)
        }
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        view.addItemDecoration(decoration)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        view.removeItemDecoration(decoration)
        super.onDetachedFromWindow(view, recycler)
    }

    @Suppress("UNCHECKED_CAST")
    private fun drawStickyHeader(canvas: Canvas, parent: RecyclerView) {
        val adapter = parent.adapter as? RecyclerView.Adapter<RecyclerView.ViewHolder> ?: return
        val headers = adapter as? StickyHeaders ?: return
        val first = findFirstVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION) return
        val header = (first downTo 0).firstOrNull { headers.isStickyHeader(it) } ?: return
        val top = parent.paddingTop
        val inPlace = findViewByPosition(header)
        if (inPlace != null && inPlace.top >= top) return

        val view = bindHeader(parent, adapter, header)
        var offset = top
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val position = getPosition(child)
            if (position > header && headers.isStickyHeader(position) && child.top < top + view.height) {
                offset = minOf(offset, child.top - view.height)
            }
        }
        canvas.save()
        canvas.translate(parent.paddingLeft.toFloat(), offset.toFloat())
        view.draw(canvas)
        canvas.restore()
    }

    private fun bindHeader(parent: RecyclerView, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>, position: Int): View {
        val type = adapter.getItemViewType(position)
        val holder = headerHolder?.takeIf { it.itemViewType == type }
            ?: adapter.createViewHolder(parent, type).also { headerHolder = it }
        adapter.bindViewHolder(holder, position)
        val view = holder.itemView
        val width = parent.width - parent.paddingLeft - parent.paddingRight
        view.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        return view
    }
}
