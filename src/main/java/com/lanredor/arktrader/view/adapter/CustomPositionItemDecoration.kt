package com.lanredor.arktrader.view.adapter

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

/**
 * A divider line between the rows of a list.
 */
class CustomPositionItemDecoration(context: Context, orientation: Int) : DividerItemDecoration(context, orientation)
