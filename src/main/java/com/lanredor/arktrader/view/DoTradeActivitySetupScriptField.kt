/*
 * Opens the symbol dropdown on focus; on losing focus, passes the typed text to
 * setScriptAndPolicy.
 */
package com.lanredor.arktrader.view

internal fun setupScriptField(focused: Boolean, activity: DoTradeActivity) {
    if (focused) activity.binding.atvSymbol.showDropDown() else activity.setScriptAndPolicy(activity.binding.atvSymbol.text.toString())
}
