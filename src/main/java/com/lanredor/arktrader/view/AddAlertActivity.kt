/*
 * Screen that creates a price alert. Spinners choose a symbol, Bid or Ask, and the >= or <=
 * condition, and the price field is refilled with the live quote whenever the symbol or type
 * changes. The add button validates the selection and price, then posts an alert form for the
 * logged-in user through enqueueFor. That call gets a callback that routes failures to
 * AppManager's error display, and a block that toasts and closes the screen.
 */
package com.lanredor.arktrader.view

import android.os.Bundle
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.api.RetrofitClient
import com.lanredor.arktrader.data.api.enqueueFor
import com.lanredor.arktrader.data.model.DataModel
import com.lanredor.arktrader.data.repository.SymbolsRepository

/**
 * Adds a price alert: a symbol (extra "SymbolId", else the first), Bid or Ask, above or below, and
 * a price above 0, prefilled with the live price.
 */
class AddAlertActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_alert)
        title = getString(R.string.alert_add)
        // Only symbols with currencyTypeId 1 are listed, and spinner positions index straight into
        // this list, so the adapter must be built from the same list.
        val symbols = SymbolsRepository.symbolsList.filter { it.currencyTypeId == 1 }
        val spSymbol = findViewById<Spinner>(R.id.sp_alert_symbol)
        val spType = findViewById<Spinner>(R.id.sp_alert_price_type)
        val spCondition = findViewById<Spinner>(R.id.sp_alert_condition)
        val etPrice = findViewById<EditText>(R.id.et_alert_price)
        spSymbol.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, symbols.map { it.name })
        spType.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, listOf("Bid", "Ask"))
        spCondition.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, listOf(">=", "<="))
        // indexOfFirst gives -1 when the extra is missing or matches no symbol; coerceAtLeast
        // turns that into the first row.
        spSymbol.setSelection(symbols.indexOfFirst { it.id == intent.getIntExtra("SymbolId", -1) }.coerceAtLeast(0))
        // One listener serves both spinners and reads both current positions rather than the
        // changed one, so a change in either refills the price.
        val fill = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: AdapterView<*>?, v: android.view.View?, position: Int, id: Long) {
                // Returns quietly when the list is empty, such as when no type-1 symbols exist.
                val s = symbols.getOrNull(spSymbol.selectedItemPosition) ?: return
                // Type position 0 is Bid and 1 is Ask, matching the list given to spType's
                // adapter.
                etPrice.setText(s.formatPrice(if (spType.selectedItemPosition == 0) s.bidShown else s.askShown))
            }
            override fun onNothingSelected(p: AdapterView<*>?) {}
        }
        spSymbol.onItemSelectedListener = fill
        spType.onItemSelectedListener = fill
        findViewById<android.view.View>(R.id.btn_alert_add).setOnClickListener {
            val symbol = symbols.getOrNull(spSymbol.selectedItemPosition)
            val price = etPrice.text.toString().toDoubleOrNull()
            // Rejects a missing symbol, unparsable text and prices of zero or less, such as "0" or
            // "abc", by marking the price field.
            if (symbol == null || price == null || price <= 0) {
                etPrice.error = getString(R.string.alert_price_required)
                return@setOnClickListener
            }
            // Sends the shown strings, such as "Ask" and "<=", rather than spinner indices.
            val form = DataModel.AlertForm(symbol.id, spType.selectedItem.toString(), spCondition.selectedItem.toString(), price)
            RetrofitClient.apiInterface.addAlert(AppManager.instance.loggedInUserId, form).enqueueFor(object : RequestCallBack {
                override fun onSuccess(message: String) {}
                override fun onFailure(th: Throwable) = AppManager.instance.showError(th, null)
            }) {
                Toast.makeText(this, R.string.alert_added, Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }
}
