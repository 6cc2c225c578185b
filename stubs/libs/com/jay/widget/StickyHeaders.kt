/*
 * Stand-in for the sticky-headers library (com.jay.widget), which the registry does not serve:
 * an adapter marks its header rows, and StickyHeadersLinearLayoutManager keeps the current one on top.
 */
package com.jay.widget

interface StickyHeaders {
    fun isStickyHeader(position: Int): Boolean
}
