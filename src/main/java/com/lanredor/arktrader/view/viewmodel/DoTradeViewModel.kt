package com.lanredor.arktrader.view.viewmodel

import android.widget.EditText
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.data.model.User
import com.lanredor.arktrader.utils.UtilsGeneral.Companion.doubleOrZero
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.pow

/**
 * The trade screen's state: the accounts an order goes to, and the hold-to-step of its fields.
 */
class DoTradeViewModel : ViewModel() {
    val selectedAccounts = MutableLiveData<ArrayList<User>>(ArrayList())

    fun setSelectedAccounts(accounts: ArrayList<User>) {
        selectedAccounts.value = accounts
    }

    /** One step up, not past limit: the policy's jump for the amount, one point for a price. */
    fun increaseInteger(view: EditText, limit: Double, symbol: Symbol) = step(view, limit, symbol, 1)

    /** One step down, not below limit. */
    fun decreaseInteger(view: EditText, limit: Double, symbol: Symbol) = step(view, limit, symbol, -1)

    private fun step(view: EditText, limit: Double, symbol: Symbol, direction: Int) {
        val digits = symbol.decimalDigits.doubleOrZero().toInt()
        val isAmount = view.id == R.id.etAmount
        val step = if (isAmount) symbol.currencyPolicy?.jumpAmount ?: 1.0 else 10.0.pow(-digits)
        var value = view.doubleOrZero() + direction * step
        value = if (direction > 0) minOf(value, limit) else maxOf(value, limit)
        val scale = if (isAmount) BigDecimal.valueOf(step).stripTrailingZeros().scale().coerceAtLeast(0) else digits
        view.setText(BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString())
        view.setSelection(view.text.length)
    }
}
