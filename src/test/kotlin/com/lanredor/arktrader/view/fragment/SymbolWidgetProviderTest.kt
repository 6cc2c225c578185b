/*
 * Checks under Robolectric that getLastUpdatedDate, given the application context, returns "Last
 * updated at" followed by a yyyy-MM-dd date, an hh:mm time and AM or PM.
 */
package com.lanredor.arktrader.view.fragment

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SymbolWidgetProviderTest {
    @Test
    fun lastUpdatedDateFormatsTheStringResource() {
        val text = getLastUpdatedDate(ApplicationProvider.getApplicationContext())
        // Passing the text as the message shows the actual string whenever the pattern does not
        // match.
        assertTrue(text, Regex("Last updated at \\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2} (AM|PM)").matches(text))
    }
}
