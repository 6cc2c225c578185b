package com.lanredor.arktrader.view

import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView

import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.model.CurrencyPolicy
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.data.repository.FSRepository
import com.lanredor.arktrader.data.repository.PublicSettingRepository
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.databinding.ActivityDoTradeBinding
import com.lanredor.arktrader.utils.UtilsGeneral
import java.util.ArrayList
import java.util.Observable
import java.util.Observer

import org.json.JSONObject

class DoTradeActivity : BaseActivity(), Observer, RadioGroup.OnCheckedChangeListener,
        View.OnClickListener {
    private lateinit var binding: ActivityDoTradeBinding
    private lateinit var mSymbol: Symbol
    private var mInLotAmount: Double = 0.0
    private var currencyPolicy: CurrencyPolicy? = null
    private val strDoTradeAtPrice: String

    private fun setEstAmountText() {
        // Lot mode shows quantity, e.g. 0.5 lot × contractSize 100000 = 50000. Quantity mode shows
        // lots. Unparseable or non-positive input shows 0.
        val isEstimateInLot = isAtLotAmount()
        if (isEstimateInLot) {
            val amount = (getMInLotAmount() * mSymbol.contractSize)
            binding.tvEstimateAmount.text = getString(R.string.estimated_quantity, AppManager.instance.formatAmount(amount))
        } else {
            val amount = UtilsGeneral.doubleOrZero(binding.etAmount.text.toString())
            if (amount > 0.0) {
                val lot = (amount / mSymbol.contractSize)
                binding.tvEstimateAmount.text = getString(R.string.estimated_lot, AppManager.instance.formatAmount(lot))
            } else {
                binding.tvEstimateAmount.text = getString(R.string.estimated_lot, AppManager.instance.formatAmount(0.0))
            }
        }
    }

    private fun isAtLotAmount(): Boolean {
        return binding.rAtLot.isChecked
    }

    private fun isSlTpAtPrice(): Boolean {
        return binding.rAtPrice.isChecked
    }

    override fun update(o: Observable?, arg: Any?) {
        try {
            if (arg != null) {
                if (arg is String) {
                    JSONObject(arg.toString())
                } else if (arg is ArrayList<*>) {
                    setContent()
                }

                // Margin is recomputed here only when either side is percentage based (type 2),
                // since only that result depends on prices.
                currencyPolicy?.let {
                    val fromRequiredMargin = 2
                    if (it.requiredMarginTypeId == fromRequiredMargin) {
                        setupRequiredMargin()
                    } else if (it.sellRequiredMarginType == fromRequiredMargin) {
                        setupRequiredMargin()
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("error", e.toString())
        }

        if (this::binding.isInitialized) {
            binding.tvAvailableMarginValue.text = AppManager.instance.formatMoney(FSRepository.mFs.freeMargin)
        }
    }

    /**
     * Price is split into three size bands. For "1.23456" they are "1.23" at 0.66, "45" at full
     * size and "6" at half size. For "123.45" the full-size part widens to "3.4" so the dot stays
     * inside it. An empty price shows "0.00". Strings of two or fewer characters, or three
     * containing a dot, keep uniform size.
     */
    fun TextView.setStyledText(price: String) {
        if (price.isEmpty()) {
            text = "0.00"
            return
        }

        val spannableString = SpannableString(price)
        val priceLength = price.length
        if (priceLength > 2) {

            if (priceLength > 3 || !price.contains(".")) {
                // A dot in the second-to-last position makes ".d" the half-size tail, e.g. "123.4"
                // gives "1", "23", ".4".
                val firstSpan = if (price.indexOf('.') == priceLength - 2) priceLength - 2 else priceLength - 1
                val secondSpan = if (firstSpan - 2 <= price.indexOf('.') && price.indexOf('.') < firstSpan) firstSpan - 3 else firstSpan - 2
                // Clamped so short prices start the full-size band at index 0, leaving the 0.66
                // span empty.
                val secondSpanIndex = if (secondSpan >= 0) secondSpan else 0

                val firstSpanValue = price.substring(firstSpan, priceLength + firstSpan - firstSpan)
                val secondSpanValue = price.substring(secondSpanIndex, secondSpanIndex + firstSpan - secondSpanIndex)
                val thirdSpanValue = if (secondSpanIndex > 0) {
                    price.substring(0, secondSpanIndex)
                } else {
                    ""
                }

                spannableString.setSpan(RelativeSizeSpan(0.66f), 0, secondSpanIndex, 0)
                spannableString.setSpan(RelativeSizeSpan(1.0f), secondSpanIndex, firstSpan, 0)
                spannableString.setSpan(RelativeSizeSpan(0.5f), firstSpan, priceLength, 0)
            }
        }
        text = spannableString
    }

    /**
     * Type 1 is a fixed amount per lot, e.g. 2 lots × 500 = 1000. Type 2 is a percentage of
     * notional, e.g. 2 × 100000 × (1 / 100) × rate 1 × price 1.1 = 2200.
     */
    private fun setupRequiredMargin() {
        currencyPolicy?.let {
            // Blank quote text counts as 0, so type 2 margins show zero until prices are
            // displayed.
            val bidPrice = if (!binding.tvAskVal.text.isNullOrBlank()) UtilsGeneral.doubleOrZero(binding.tvAskVal.text.toString()) else 0.0
            val askPrice = if (!binding.tvBidVal.text.isNullOrBlank()) UtilsGeneral.doubleOrZero(binding.tvBidVal.text.toString()) else 0.0

            // A referenceCurrencyId of 1 or less uses rate 1. Otherwise the reference symbol's
            // spread rates apply, or 0.0 when refSymbol is null.
            var bidRateFromSpread = if (mSymbol.referenceCurrencyId > 1) mSymbol.refSymbol?.bidWithSpread ?: 0.0 else 1.0
            var askRateFromSpread = if (mSymbol.referenceCurrencyId > 1) mSymbol.refSymbol?.askWithSpread ?: 0.0 else 1.0
            // Rates are inverted when the reference pair is not quoted in the direct direction.
            if (!mSymbol.refDirectCalculation) {
                bidRateFromSpread = 1 / bidRateFromSpread
                askRateFromSpread = 1 / askRateFromSpread
            }

            val contractSize = mSymbol.contractSize
            val QTY = getMInLotAmount()

            if (it.requiredMarginTypeId == 1) {
                val buyAmount = (QTY * it.requiredMargin)
                binding.tvBuyRequiredMarginValue.text = AppManager.instance.formatMoney(buyAmount)
            } else if (it.requiredMarginTypeId == 2) {
                val buyAmount = (QTY * contractSize * (it.requiredMargin / 100) * askRateFromSpread * bidPrice)
                binding.tvBuyRequiredMarginValue.text = AppManager.instance.formatMoney(buyAmount)
            }

            if (it.sellRequiredMarginType == 1) {
                val sellAmount = (QTY * it.sellRequiredMargin)
                binding.tvSellRequiredMarginValue.text = AppManager.instance.formatMoney(sellAmount)
            } else if (it.sellRequiredMarginType == 2) {
                val sellAmount = (QTY * contractSize * (it.sellRequiredMargin / 100) * bidRateFromSpread * askPrice)
                binding.tvSellRequiredMarginValue.text = AppManager.instance.formatMoney(sellAmount)
            }

            binding.tvAvailableMarginValue.text = AppManager.instance.formatMoney(FSRepository.mFs.freeMargin)
        }
    }

    /**
     * The server-wide hideSLTP wins. Entry orders are also hidden when disableSLTPOnEntry is set.
     */
    private fun visibleSltp(isEntry: Boolean) {
        val hideSLTP = ServersRepository.getCurrentServer().hideSLTP
        if (hideSLTP) {
            binding.clSl.visibility = View.GONE
            binding.clTp.visibility = View.GONE
            binding.clRgSLTPtype.visibility = View.GONE
        } else {
            if (isEntry && PublicSettingRepository.disableSLTPOnEntry) {
                binding.clSl.visibility = View.GONE
                binding.clTp.visibility = View.GONE
                binding.clRgSLTPtype.visibility = View.GONE
            } else {
                binding.clSl.visibility = View.VISIBLE
                binding.clTp.visibility = View.VISIBLE
                binding.clRgSLTPtype.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Market orders use hideSLTPOnMarket instead of the entry setting.
     */
    private fun visibleSltpMarket() {
        val hideSLTP = ServersRepository.getCurrentServer().hideSLTP
        if (hideSLTP) {
            binding.clSl.visibility = View.GONE
            binding.clTp.visibility = View.GONE
            binding.clRgSLTPtype.visibility = View.GONE
        } else {
            val hideSLTPOnMarket = ServersRepository.getCurrentServer().hideSLTPOnMarket
            if (hideSLTPOnMarket) {
                binding.clSl.visibility = View.GONE
                binding.clTp.visibility = View.GONE
                binding.clRgSLTPtype.visibility = View.GONE
            } else {
                binding.clSl.visibility = View.VISIBLE
                binding.clTp.visibility = View.VISIBLE
                binding.clRgSLTPtype.visibility = View.VISIBLE
            }
        }
    }

    private fun visibleHideValueToggles() {
        val hideValueToggles = ServersRepository.getCurrentServer().hideValueToggles

        // Stored choices are removed so a saved mode cannot return. Both modes are then forced to
        // lot amount and price-based SL/TP, with their toggles hidden.
        if (hideValueToggles) {
            ATraderApp.prefs.remove(strDoTradeAtPrice)
            ATraderApp.prefs.remove("doTradeAtLotNew")

            binding.rAtLot.isChecked = true
            binding.rAtPrice.isChecked = true

            binding.rgAmountType.visibility = View.GONE
            binding.rgSlTpType.visibility = View.GONE

            binding.bSlTpTypeSelection.visibility = View.GONE

            val lot = getString(R.string.lot)
            binding.tvAmountUnit.text = "(${lot})"
        } else {
            binding.rgAmountType.visibility = View.VISIBLE
            binding.rgSlTpType.visibility = View.VISIBLE

            binding.bSlTpTypeSelection.visibility = View.VISIBLE
        }
    }

}
