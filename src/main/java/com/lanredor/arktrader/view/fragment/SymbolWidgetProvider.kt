/*
 * Builds a last-updated label from the current device time.
 */
package com.lanredor.arktrader.view.fragment

import android.content.Context
import com.lanredor.arktrader.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Locale.US keeps the AM or PM marker and digits in English whatever the app language.
 */
fun getLastUpdatedDate(context: Context): String {
    return context.getString(
        R.string.last_updated_at,
        SimpleDateFormat(
            "yyyy-MM-dd hh:mm a", Locale.US
        ).format(Calendar.getInstance().time)
    )
}
