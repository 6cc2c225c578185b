/*
 * Builds the shared calculator form. It has a symbol spinner limited to symbols with
 * currencyTypeId 1, a side spinner, amount and price fields, and a result line. Changing either
 * spinner prefills the prices from the quote and the amount with the policy's minimum. The button
 * checks the amount against the policy and the visible prices against zero, derives a conversion
 * rate from the reference symbol and passes everything to the subclass's result. The close field
 * is hidden and ignored unless withClosePrice is set.
 */
package com.lanredor.arktrader.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.model.CurrencyPolicy
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.data.repository.CurrencyPolicyRepository
import com.lanredor.arktrader.data.repository.SymbolsRepository
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * A calculator over a symbol, a side (buy or sell), an amount in lots and prices (prefilled from
 * the live quote: a buy opens at the ask and closes at the bid). The amount must keep to the
 * symbol's policy (minimum, maximum, steps of jumpAmount) and prices must be above 0.
 */
abstract class CalculatorFragment(private val titleRes: Int, private val screen: Long, private val withClosePrice: Boolean) : BaseFragment() {
    /** The result line, amounts in the reference currency converted by rate. */
    abstract fun result(symbol: Symbol, policy: CurrencyPolicy, buy: Boolean, lots: Double, open: Double, close: Double, rate: Double): String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        title = getString(titleRes)
        toolBar()?.text = title
        val view = inflater.inflate(R.layout.calculator_fragment, container, false)
        // Spinner positions index this filtered list, so both the listener and the button look
        // symbols up in it by selectedItemPosition.
        val symbols = SymbolsRepository.symbolsList.filter { it.currencyTypeId == 1 }
        val spSymbol = view.findViewById<Spinner>(R.id.sp_calc_symbol)
        val spSide = view.findViewById<Spinner>(R.id.sp_calc_side)
        val (etAmount, etOpen, etClose) = listOf(R.id.et_calc_amount, R.id.et_calc_open_price, R.id.et_calc_close_price).map { view.findViewById<EditText>(it) }
        val tvResult = view.findViewById<TextView>(R.id.tv_calc_result)
        etClose.visibility = if (withClosePrice) View.VISIBLE else View.GONE
        spSymbol.adapter = ArrayAdapter(inflater.context, android.R.layout.simple_spinner_dropdown_item, symbols.map { it.name })
        spSide.adapter = ArrayAdapter(inflater.context, android.R.layout.simple_spinner_dropdown_item, resources.getStringArray(R.array.calc_sides))
        // One listener serves both spinners, so changing either the symbol or the side refills the
        // inputs and clears a stale result.
        val fill = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: AdapterView<*>?, v: View?, position: Int, id: Long) {
                val s = symbols.getOrNull(spSymbol.selectedItemPosition) ?: return
                // Position 0 of the side spinner is taken as buy here and in the button handler.
                val buy = spSide.selectedItemPosition == 0
                etOpen.setText(s.formatPrice(if (buy) s.askShown else s.bidShown))
                etClose.setText(s.formatPrice(if (buy) s.bidShown else s.askShown))
                CurrencyPolicyRepository.getCurrencyPolicyById(s.id)?.let { etAmount.setText(AppManager.instance.formatAmount(it.minimumAmountPerDeal)) }
                tvResult.text = ""
            }
            override fun onNothingSelected(p: AdapterView<*>?) {}
        }
        spSymbol.onItemSelectedListener = fill
        spSide.onItemSelectedListener = fill
        view.findViewById<View>(R.id.btn_calc).setOnClickListener {
            val symbol = symbols.getOrNull(spSymbol.selectedItemPosition) ?: return@setOnClickListener
            val policy = CurrencyPolicyRepository.getCurrencyPolicyById(symbol.id)
            if (policy == null) {
                tvResult.text = getString(R.string.calc_no_policy)
                return@setOnClickListener
            }
            val lots = etAmount.text.toString().toDoubleOrNull()
            // This is the count of jumpAmount steps above the minimum. For example, with a minimum
            // of 0.01 and a jump of 0.01, lots of 0.05 gives 4.0 and passes, while 0.055 gives 4.5
            // and is rejected.
            val steps = lots?.let { (it - policy.minimumAmountPerDeal) / policy.jumpAmount }
            // The 1e-6 tolerance absorbs floating-point error in the division. steps!! is reached
            // only when lots is non-null, because the null check short-circuits first.
            if (lots == null || lots < policy.minimumAmountPerDeal || lots > policy.maximumAmountPerDeal || abs(steps!! - steps.roundToLong()) > 1e-6) {
                etAmount.error = getString(R.string.calc_amount_range, AppManager.instance.formatAmount(policy.minimumAmountPerDeal),
                    AppManager.instance.formatAmount(policy.maximumAmountPerDeal), AppManager.instance.formatAmount(policy.jumpAmount))
                tvResult.text = ""
                return@setOnClickListener
            }
            // Only visible fields are checked, so a calculator without a close price never looks
            // at that field; prices[0] is the open price.
            val prices = listOf(etOpen, etClose).filter { it.visibility == View.VISIBLE }.map { it to it.text.toString().toDoubleOrNull() }
            // The first missing or non-positive price gets the error, and no result is computed.
            prices.firstOrNull { (_, v) -> v == null || v <= 0 }?.let { (field, _) ->
                field.error = getString(R.string.calc_price_required)
                tvResult.text = ""
                return@setOnClickListener
            }
            val buy = spSide.selectedItemPosition == 0
            // As on the trade screen: a reference symbol's rate (inverted when not direct), else 1.
            var rate = if (symbol.referenceCurrencyId > 1) symbol.refSymbol?.let { if (buy) it.askWithSpread else it.bidWithSpread } ?: 0.0 else 1.0
            // A symbol that is not direct uses the reciprocal; for example, a reference ask of 4.0
            // gives a rate of 0.25.
            if (!symbol.refDirectCalculation) rate = 1 / rate
            // A missing close price is passed as 0.0. The !! on the open price holds because every
            // visible price was checked above.
            tvResult.text = result(symbol, policy, buy, lots, prices[0].second!!, prices.getOrNull(1)?.second ?: 0.0, rate)
        }
        return view
    }

    override fun screenId(): Long = screen
}
