/*
 * Looks up a symbol by the "SymbolId" extra, fills fixed text views with its static data and
 * currency policy, and shows a coloured bid and ask. While resumed it observes JedisClient. An
 * update whose list holds this symbol's id reloads the symbol from SymbolsRepository and redraws
 * only the quote. A missing symbol closes the screen before any layout is set.
 */
package com.lanredor.arktrader.view

import android.os.Bundle
import android.widget.TextView
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.JedisClient
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.data.repository.SymbolsRepository
import java.util.Locale
import java.util.Observable
import java.util.Observer

/**
 * The details of the symbol whose id is the "SymbolId" extra: name, description, digits,
 * contract size, its currency policy (amounts and margins) and its live bid and ask.
 */
class DetailsActivity : BaseActivity(), Observer {
    private lateinit var symbol: Symbol

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 0 is the fallback id when the extra is missing. A failed lookup finishes at once and
        // leaves symbol unset.
        val found = SymbolsRepository.getSymbolById(intent.getIntExtra("SymbolId", 0))
        if (found == null) {
            finish()
            return
        }
        symbol = found
        setContentView(R.layout.activity_details)
        title = symbol.name
        text(R.id.tv_details_name, symbol.name)
        text(R.id.tv_details_description, symbol.description)
        text(R.id.tv_details_digits, getString(R.string.details_digits, symbol.decimalDigits))
        text(R.id.tv_details_contract_size, getString(R.string.details_contract_size, number(symbol.contractSize)))
        // A null policy shows the no-policy text in all five policy rows.
        val policy = symbol.currencyPolicy
        val none = getString(R.string.details_no_policy)
        text(R.id.tv_details_min_amount, getString(R.string.details_min_amount, policy?.let { number(it.minimumAmountPerDeal) } ?: none))
        text(R.id.tv_details_max_amount, getString(R.string.details_max_amount, policy?.let { number(it.maximumAmountPerDeal) } ?: none))
        text(R.id.tv_details_step, getString(R.string.details_step, policy?.let { number(it.jumpAmount) } ?: none))
        // Buy uses requiredMarginTypeId with requiredMargin; sell uses sellRequiredMarginType with
        // sellRequiredMargin.
        text(R.id.tv_details_buy_margin, getString(R.string.details_buy_margin,
            policy?.let { margin(it.requiredMarginTypeId, it.requiredMargin) } ?: none))
        text(R.id.tv_details_sell_margin, getString(R.string.details_sell_margin,
            policy?.let { margin(it.sellRequiredMarginType, it.sellRequiredMargin) } ?: none))
        showQuote()
    }

    override fun onResume() {
        super.onResume()
        // Registers only when a symbol was found, since update reads symbol.
        if (::symbol.isInitialized) JedisClient.addObserver(this)
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here stops quote redraws while the screen is not in front.
        JedisClient.deleteObserver(this)
    }

    /** A tick of the symbol moves the bid and ask. */
    override fun update(o: Observable?, arg: Any?) {
        // Other payloads, or lists without this id, are ignored.
        if (arg is ArrayList<*> && arg.any { (it as? Symbol)?.id == symbol.id }) {
            // If the repository no longer has the symbol, the held one is kept and redrawn.
            SymbolsRepository.getSymbolById(symbol.id)?.let { symbol = it }
            showQuote()
        }
    }

    private fun showQuote() {
        findViewById<TextView>(R.id.tv_details_bid).apply {
            // Shows the spread-adjusted prices, each coloured by its own side's change status.
            text = getString(R.string.details_bid, symbol.formatPrice(symbol.bidWithSpread))
            setTextColor(symbol.getTextColor(symbol.bidChangeStatus))
        }
        findViewById<TextView>(R.id.tv_details_ask).apply {
            text = getString(R.string.details_ask, symbol.formatPrice(symbol.askWithSpread))
            setTextColor(symbol.getTextColor(symbol.askChangeStatus))
        }
    }

    /** 1: a fixed margin per unit; 2: a percent of the value. */
    private fun margin(type: Int, value: Double): String =
        getString(if (type == 2) R.string.details_margin_percent else R.string.details_margin_fixed, number(value))

    /**
     * Locale.US fixes separators: 1234.5 prints as 1,234.50 on any device language.
     */
    private fun number(value: Double): String = String.format(Locale.US, "%,.2f", value)

    private fun text(id: Int, value: String) {
        findViewById<TextView>(id).text = value
    }
}
