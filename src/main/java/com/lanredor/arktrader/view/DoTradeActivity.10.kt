package com.lanredor.arktrader.view

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.RadioGroup
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.databinding.ActivityDoTradeBinding
import com.lanredor.arktrader.utils.UtilsGeneral
import java.util.Observer

class DoTradeActivity : BaseActivity(), Observer,
    RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private lateinit var binding: ActivityDoTradeBinding
    private var isAtQauantitySelected = false
    private lateinit var mSymbol: Symbol
    private var mMarketState = false
    private val strDoTradeAtPrice: String

    //Radio group listeners
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        when (group.id) {
            R.id.rgOrderType -> {
                checkBuySellOnly()
            }
            R.id.rgSlTpType -> {

                when (checkedId) {
                    R.id.rAtPrice -> {
                        ATraderApp.prefs.push(strDoTradeAtPrice, true)
                        // Only fields that already hold a value are rewritten, so an empty SL or
                        // TP stays empty.
                        if (binding.etSl.text.toString().isNotEmpty()) {
                            binding.etSl.setText(
                                AppManager.getInstance().formatAmount(
                                    mSlPrice, null
                                )
                            )
                        }
                        if (binding.etTp.text.toString().isNotEmpty()) {
                            binding.etTp.setText(
                                AppManager.getInstance().formatAmount(
                                    mTpPrice, null
                                )
                            )
                        }
                    }
                    else -> {
                        ATraderApp.prefs.push(strDoTradeAtPrice, false)
                        if (binding.etSl.text.toString().isNotEmpty()) {
                            val dd = getSLValue(fetchIsBuy())
                            // A NaN estimate clears the field instead of showing an unusable
                            // number.
                            if (!dd.isNaN())
                                binding.etSl.setText(
                                    AppManager.getInstance().formatAmount(
                                        dd,
                                        2
                                    )
                                )
                            else binding.etSl.setText("")
                        }

                        if (binding.etTp.text.toString().isNotEmpty()) {
                            val dd = getTPValue(fetchIsBuy())
                            // An infinite estimate also clears the field.
                            if (!dd.isNaN() && !dd.isInfinite() && !dd.isNaN())
                                binding.etTp.setText(
                                    AppManager.getInstance().formatAmount(
                                        dd,
                                        2
                                    )
                                )
                            else binding.etTp.setText("")
                        }
                    }
                }
                // Validity and the saved SL/TP type are checked after the fields are rewritten, so
                // they see the converted values.
                checkPriceValid()
                saveAmountSltpType()
            }
            R.id.rgAmountType -> {
                // Non-numeric or empty input becomes 0 before any conversion.
                var amount = UtilsGeneral.doubleOrZero(binding.etAmount.text.toString())
                when (checkedId) {
                    R.id.rAtQuanity -> {
                        if (::mSymbol.isInitialized) {
                            // Lots become quantity by multiplying by the contract size, e.g. 2
                            // lots with contractSize 100000 give 200000.
                            amount *= mSymbol.contractSize
                        }
                        binding.etAmount.setText(
                            AppManager.getInstance().formatAmount(
                                amount,
                                2
                            )
                        )
                        binding.tvAmountUnit.text = "(" + getString(R.string.quantity) + ")"
                        isAtQauantitySelected = true
                        // The stored flag is true for lot mode, so quantity mode saves false.
                        ATraderApp.prefs.push("doTradeAtLotNew", false)

                    }
                    else -> {
                        if (::mSymbol.isInitialized) {
                            // Quantity becomes lots by dividing, e.g. 200000 / 100000 = 2. Without
                            // a symbol, the text and unit label stay as they were, but the mode
                            // flag and preference still switch.
                            amount /= mSymbol.contractSize
                            binding.etAmount.setText(
                                AppManager.getInstance().formatAmount(
                                    amount,
                                )
                            )
                            binding.tvAmountUnit.text = "(" + getString(R.string.lot) + ")"
                        }
                        isAtQauantitySelected = false
                        ATraderApp.prefs.push("doTradeAtLotNew", true)
                    }
                }
                // These depend on the converted amount and isAtQauantitySelected, so they run
                // after both are updated.
                setAtLotAmount()
                setEstAmountText()
                setupLongPressActions()
                saveAmountSltpType()
            }
            R.id.rgTradeType -> {
                when (checkedId) {
                    R.id.rMarket -> {
                        mMarketState = true
                        binding.llBuySell.visibility = View.VISIBLE
                        binding.llAttention.visibility = View.VISIBLE
                        binding.rgOrderType.visibility = View.GONE
                        binding.clPrice.visibility = View.GONE
                        visibleSltpMarket()
                        binding.clExpiry.visibility = View.GONE
                        binding.llPlace.visibility = View.GONE
                        binding.llModifyPending.visibility =
                            View.GONE
                        binding.etComment.imeOptions = EditorInfo.IME_ACTION_DONE
                        // Market orders take no prior SL, TP or at-price values, so any typed for
                        // a pending order are cleared.
                        binding.etSl.text.clear()
                        binding.etTp.text.clear()
                        binding.etAtPrice.text.clear()
                    }
                    R.id.rPending -> {
                        mMarketState = false
                        binding.rgOrderType.visibility = View.VISIBLE
                        binding.clPrice.visibility = View.VISIBLE
                        binding.llBuySell.visibility = View.GONE
                        binding.llAttention.visibility = View.GONE
                        binding.llPlace.visibility = View.VISIBLE
                        binding.clExpiry.visibility = View.VISIBLE
                        binding.llModifyPending.visibility =
                            View.GONE
                        binding.etComment.imeOptions = EditorInfo.IME_ACTION_NEXT
                        visibleSltp(true)
                        checkBuySellOnly()
                    }
                }
                group.requestFocus()
            }
        }
    }

    private fun checkBuySellOnly() {

        // This needs mSymbol to be initialized, unlike the amount branch, which checks first.
        val cPolicy = mSymbol.currencyPolicy
        // A null currency policy counts as allowing both directions, so only the symbol's own
        // flags can then hide the place button.
        val buyOnly = cPolicy == null || cPolicy.buyOnly
        val sellOnly = cPolicy == null || cPolicy.sellOnly
        // Reset to visible first, so a button hidden for an earlier order type does not stay
        // hidden after switching.
        binding.bPlace.visibility = View.VISIBLE
        when (binding.rgOrderType.checkedRadioButtonId) {
            R.id.rBuyLimit, R.id.rBuyStop -> {
                // The place button stays only when both the symbol and its currency policy allow
                // buying; either one refusing hides it.
                if (!(mSymbol.buyOnly && buyOnly)) binding.bPlace.visibility = View.GONE
            }
            R.id.rSellLimit, R.id.rSellStop -> {
                if (!(mSymbol.sellOnly && sellOnly)) binding.bPlace.visibility = View.GONE
            }
        }
        setEstimateSlValues()
        setEstimateTpValues()
        checkPriceValid()
    }



    private fun getLimitType(): Int {
        // When no order type is checked, this falls back to 1, the same as buy limit.
        var limitType = 1
        when (binding.rgOrderType.checkedRadioButtonId) {
            R.id.rBuyLimit -> limitType = 1
            R.id.rBuyStop -> limitType = 2
            R.id.rSellLimit -> limitType = 3
            R.id.rSellStop -> limitType = 4
        }
        return limitType
    }

}
