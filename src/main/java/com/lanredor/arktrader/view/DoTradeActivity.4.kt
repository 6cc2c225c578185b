package com.lanredor.arktrader.view

import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RadioGroup
import androidx.lifecycle.lifecycleScope
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.JedisClient
import com.lanredor.arktrader.data.global.ActionType
import com.lanredor.arktrader.data.model.CurrencyPolicy
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.data.repository.AmountUnitRepository
import com.lanredor.arktrader.data.repository.CurrencyPolicyRepository
import com.lanredor.arktrader.data.repository.SymbolsRepository
import com.lanredor.arktrader.data.repository.UnPwRepository
import com.lanredor.arktrader.databinding.ActivityDoTradeBinding
import java.util.Observer
import kotlinx.coroutines.launch

class DoTradeActivity : BaseActivity(), Observer, RadioGroup.OnCheckedChangeListener,
    View.OnClickListener {
    private lateinit var mSymbol: Symbol
    private var mSymbolId: Int = 0

    lateinit var binding: ActivityDoTradeBinding
    private var currencyPolicy: CurrencyPolicy? = null
    private var mActionType = ActionType.NEW_TRADE

    private fun setupScriptField() {
        val activity = this
        binding.atvSymbol.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (!activity.isFinishing) {
                    lifecycleScope.launch {
                        if (hasFocus) activity.binding.atvSymbol.showDropDown()
                    }
                }
            }

        val tempData: List<Symbol> = SymbolsRepository.symbolsList

        val filteredList = tempData.filter { element -> element.currencyTypeId == 1 }

        val array: ArrayList<String> = ArrayList()
        for (symbol in filteredList)
            array.add(symbol.name)
        array.sortBy {
            it
        }

        val adapter: ArrayAdapter<String> = ArrayAdapter<String>(
            this,
            android.R.layout.simple_list_item_1,
            array
        )

        binding.atvSymbol.setAdapter(adapter)

        // A nonzero mSymbolId is only set together with mSymbol in setScriptAndPolicy, so mSymbol
        // is initialised here. At least one symbol with currencyTypeId 1 must exist, or array[0]
        // throws.
        if (mSymbolId == 0) {
            binding.atvSymbol.setText(array[0])
        } else {
            val index = array.indexOf(mSymbol.name)
            // A saved symbol missing from the filtered list falls back to the first name.
            if (index < 0) binding.atvSymbol.setText(array[0])
            else binding.atvSymbol.setText(array[index])
        }

        // The symbol and policy are resolved from the text actually shown, so they always match
        // the field.
        setScriptAndPolicy(binding.atvSymbol.text.toString())

        binding.atvSymbol.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                val symbol = array[position]
                // By this point the field text already holds the picked item, so the policy is
                // reloaded from it.
                activity.setScriptAndPolicy(activity.binding.atvSymbol.text.toString())
            }
        if (mActionType != ActionType.NEW_TRADE)
            // Only new trades may change the symbol.
            binding.atvSymbol.isEnabled = false
        // A touch on the arrow area (start side for Arabic, end side otherwise) opens the full list
        binding.atvSymbol.setOnTouchListener(
            View.OnTouchListener { view, motionEvent ->
                val action = motionEvent.action
                if (action == android.view.MotionEvent.ACTION_DOWN) {
                    if (AppManager.getInstance().currentLanguage().equals("ar", ignoreCase = true)) {
                        // rawX is measured from the screen's left edge. With a width of 500, the
                        // first 100 px open the list.
                        if (motionEvent.rawX < view.width / 5) {
                            if (UnPwRepository.accountNameList.size > 0) {
                                if (activity.binding.atvSymbol.text.isNotEmpty())
                                    // A null filter drops the typed-text filter, so the full
                                    // sorted list shows.
                                    adapter.filter.filter(null)
                                activity.binding.atvSymbol.showDropDown()
                            }
                            // Returning true consumes the touch, so the normal text-field handling
                            // does not run.
                            return@OnTouchListener true
                        }
                    } else {
                        // With a width of 600, touches from 500 px onward open the list.
                        if (motionEvent.rawX >= view.width * 5 / 6) {
                            if (UnPwRepository.accountNameList.size > 0) {
                                if (activity.binding.atvSymbol.text.isNotEmpty())
                                    adapter.filter.filter(null)
                                activity.binding.atvSymbol.showDropDown()
                            }
                            return@OnTouchListener true
                        }
                    }
                }
                return@OnTouchListener false
            })
    }
    internal fun setScriptAndPolicy(name: String) {
        // An unknown name yields a default Symbol, and its id is then used for the policy lookup.
        mSymbol = SymbolsRepository.getSymbolByName(name) ?: Symbol()
        mSymbolId = mSymbol.id

        AmountUnitRepository.getAmountUnitName(mSymbol.amountUnitId)
        currencyPolicy = CurrencyPolicyRepository.getCurrencyPolicyById(mSymbolId)

        // The alert does not stop the rest of the setup; setContent still runs.
        if (currencyPolicy == null) showAlertNoPolicy()
        setContent()
        currencyPolicy?.let {
            // A minimum below 1 is raised to 1.0, so 0.5 becomes 1.0 while 10 stays 10.
            val value =
                if (it.minimumAmountPerDeal < 1)
                    1.0
                else
                    it.minimumAmountPerDeal
            Log.e("etAmount.setText", "onCreate:  minimumAmountPerDeal $value")
            Log.e(
                "etAmount.setText",
                "onCreate:  currencyPolicy?.minimumAmountPerDeal ${it.minimumAmountPerDeal}"
            )
            setAmountValue(value)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops updates from reaching the screen while it is paused.
        JedisClient.deleteObserver(this)
    }

    override fun onStop() {
        super.onStop()
        // The screen closes instead of staying in the back stack once the app goes to the
        // background.
        if (AppManager.getInstance().goToBackground) finish()
    }

    private fun setPhysicalStyle() {
        val isPhysical = AppManager.getInstance().currentUser().isPhysical
        if (isPhysical) {
            binding.tvAmount.text = getString(R.string.quantity)
            if (mActionType == ActionType.NEW_TRADE) {
                binding.tvMaxAmount.visibility = View.VISIBLE
                binding.tvMaxAmount.text = getString(
                    R.string.max_quantity,
                    getMaxBuyAmount(mSymbol),
                    mSymbol.name
                )
                if (getMaxSellAmount(mSymbol).isNotEmpty()) {
                    binding.tvMaxSellAmount.visibility = View.VISIBLE
                    binding.tvMaxSellAmount.text = getString(
                        R.string.sell_max_quantity,
                        getMaxSellAmount(mSymbol),
                        mSymbol.name
                    )
                }
            } else {
                binding.tvMaxAmount.visibility = View.GONE
                binding.tvMaxSellAmount.visibility = View.GONE
            }
            binding.tvSL.text = getString(R.string.stop_price)
            binding.tvTP.text = getString(R.string.target_price)
        } else {
            binding.tvAmount.text = getString(R.string.trade_amount)
            binding.tvMaxAmount.visibility = View.GONE
            binding.tvMaxSellAmount.visibility = View.GONE
        }
    }
}
