package com.lanredor.arktrader.view

import android.util.Log
import android.view.View
import android.widget.RadioGroup
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.global.ActionType
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.databinding.ActivityDoTradeBinding
import com.lanredor.arktrader.utils.UtilsGeneral
import java.util.Observer

class DoTradeActivity : BaseActivity(), Observer, RadioGroup.OnCheckedChangeListener,
        View.OnClickListener {

    private lateinit var mSymbol: Symbol
    private var mMarketState: Boolean = false
    private var posPrice: Double = 0.0
    private var orderOpenPrice: Double = 0.0
    private var mActionType: ActionType = ActionType.NEW_TRADE
    private var mBuySellType: Int = 0
    private var estimatedSlForBuy: Double = 0.0
    private var estimatedTpForBuy: Double = 0.0
    private var estimatedSlForSell: Double = 0.0
    private var estimatedTpForSell: Double = 0.0

    private lateinit var binding: ActivityDoTradeBinding

    /**
     * Shows the SL estimate for the current input, or blanks it. The estimated* fields are set
     * only after both base prices pass the positive check below.
     */
    private fun setEstimateSlValues() {
        // mSymbol is lateinit, so reading it before assignment would throw; text changes can
        // arrive before the symbol is set.
        if (!this::mSymbol.isInitialized) {
            Log.w("setEstimateSlValues", "mSymbol is not initialized.")
            return
        }
        val slTextValue = binding.etSl.text.toString().run {
            UtilsGeneral.doubleOrZero(this)
        }
        // An empty field returns here without computing anything.
        if (binding.etSl.text.toString().isEmpty()){
            binding.tvSlEstimate.text = ""
            Log.w("setEstimateSlValues", "slTextValue is not valid: $slTextValue")
            return
        }
        // The base price depends on the action: live quotes for a market trade, the at-price field
        // for a pending trade, or the stored position or order price.
        val bidWithSpread = when (mActionType) {
            ActionType.NEW_TRADE -> if (mMarketState) mSymbol.bidWithSpread else binding.etAtPrice.text.toString().trim().run {
                if (this.isEmpty()) 0.0 else binding.etAtPrice.text.toString().toDouble()
            }
            ActionType.MANAGE_POSITION -> posPrice
            ActionType.UPDATE_ENTRY -> orderOpenPrice
            ActionType.UPDATE_SLTP -> orderOpenPrice
            else -> {
                0.0
            }
        }
        val askWithSpread = when (mActionType) {
            ActionType.NEW_TRADE -> if (mMarketState) mSymbol.askWithSpread else binding.etAtPrice.text.toString().trim().run {
                if (this.isEmpty()) 0.0 else binding.etAtPrice.text.toString().toDouble()
            }
            ActionType.MANAGE_POSITION -> posPrice
            ActionType.UPDATE_ENTRY -> orderOpenPrice
            ActionType.UPDATE_SLTP -> orderOpenPrice
            else -> {
                0.0
            }
        }

        // A zero base price (empty at-price field or an unlisted action) blanks the estimate
        // rather than showing a meaningless figure.
        if (askWithSpread <= 0 || bidWithSpread <= 0) {
            binding.tvSlEstimate.text = ""
            Log.w("setEstimateSlValues", "askWithSpread or bidWithSpread is not valid: ask=$askWithSpread, bid=$bidWithSpread")
            return
        }

        // Buy/sell direction used for the estimate computed from the ask price
        val isBuyForBuyEstimate = when (mActionType) {
            ActionType.MANAGE_POSITION -> mBuySellType == 1
            // For UPDATE_ENTRY, buy-side types are 1 and 2, and sell-side types are 3 and 4. Other
            // actions treat only 1 as buy.
            ActionType.UPDATE_ENTRY -> mBuySellType == 1 || mBuySellType == 2
            ActionType.UPDATE_SLTP -> mBuySellType == 1
            else -> true
        }

        // Buy/sell direction used for the estimate computed from the bid price
        val isBuyForSellEstimate = when (mActionType) {
            ActionType.MANAGE_POSITION -> mBuySellType == 1
            ActionType.UPDATE_ENTRY -> mBuySellType == 3 || mBuySellType == 4
            ActionType.UPDATE_SLTP -> mBuySellType == 1
            else -> false
        }

        // When isSlTpAtPrice() is true, the input is a price and the estimate is the resulting
        // profit or loss. Otherwise the input is an amount and the estimate is the price that
        // yields it.
        val estimatedSlToValueApplyForBuy = if (isSlTpAtPrice()) calculateEstSlValue(isBuyForBuyEstimate, askWithSpread, slTextValue)
        else reverseCalculateSLTPPrice(isBuyForBuyEstimate, askWithSpread, slTextValue)
        val estimatedSlToValueApplyForSell = if (isSlTpAtPrice()) calculateEstSlValue(isBuyForSellEstimate, bidWithSpread, slTextValue)
        else reverseCalculateSLTPPrice(isBuyForSellEstimate, bidWithSpread, slTextValue)
        estimatedSlForSell = estimatedSlToValueApplyForSell
        estimatedSlForBuy = estimatedSlToValueApplyForBuy

        val stringResIdBuy = if (isSlTpAtPrice()) R.string.estimated_sl_value_buy else R.string.estimated_sl_price_buy
        val stringResIdSell = if (isSlTpAtPrice()) R.string.estimated_sl_value_sell else R.string.estimated_sl_price_sell
        val estimatedSlToValueApplyForBuyDecorated = getString(
            stringResIdBuy, AppManager.getInstance().formatAmount(estimatedSlToValueApplyForBuy)
        )
        val estimatedSlToValueApplyForSellDecorated = getString(
            stringResIdSell, AppManager.getInstance().formatAmount(estimatedSlToValueApplyForSell)
        )

        val finalFormattedTextForSl = when (mActionType) {
            ActionType.NEW_TRADE -> {
                if (mMarketState) {
                     if (!isSlTpAtPrice()) {
                        "${estimatedSlToValueApplyForBuyDecorated}\n${estimatedSlToValueApplyForSellDecorated}"
                    } else if (slTextValue < askWithSpread) {
                        estimatedSlToValueApplyForBuyDecorated
                    } else if (slTextValue > bidWithSpread) {
                        estimatedSlToValueApplyForSellDecorated
                    } else ""
                } else {
                    // Buy limit and buy stop orders show the buy estimate. Any other order type
                    // shows the sell estimate.
                    if (binding.rgOrderType.checkedRadioButtonId == R.id.rBuyLimit) {
                        estimatedSlToValueApplyForBuyDecorated
                    } else if (binding.rgOrderType.checkedRadioButtonId == R.id.rBuyStop) {
                        estimatedSlToValueApplyForBuyDecorated
                    } else estimatedSlToValueApplyForSellDecorated
                }
            }
            ActionType.MANAGE_POSITION -> {
                if (mBuySellType == 1) {
                    estimatedSlToValueApplyForBuyDecorated
                } else estimatedSlToValueApplyForSellDecorated
            }
            ActionType.UPDATE_SLTP -> {
                if (mBuySellType == 1) {
                    estimatedSlToValueApplyForBuyDecorated
                } else estimatedSlToValueApplyForSellDecorated
            }
            ActionType.UPDATE_ENTRY -> {
                if (mBuySellType == 1 || mBuySellType == 2) {
                    estimatedSlToValueApplyForBuyDecorated
                } else estimatedSlToValueApplyForSellDecorated
            }
            else -> {
                if (mBuySellType == 1) {
                    estimatedSlToValueApplyForBuyDecorated
                } else estimatedSlToValueApplyForSellDecorated
            }
        }

        binding.tvSlEstimate.text = finalFormattedTextForSl
    }

    private fun calculateEstSlValue(isBuy: Boolean, spreadValue: Double,
                                    slTextValue: Double): Double {
        // Every caller checks isSlTpAtPrice() first, so in practice this returns the profit or
        // loss.
        return if (isSlTpAtPrice()) calculateSLTPProfitLoss(isBuy, spreadValue, slTextValue)
        else reverseCalculateSLTPPrice(isBuy, spreadValue, slTextValue)
    }

    private fun setEstimateTpValues() {

        if (!this::mSymbol.isInitialized) {
            Log.w("setEstimateTpValues", "mSymbol is not initialized.")
            return
        }

        val tpTextValue = binding.etTp.text.toString().run {
            UtilsGeneral.doubleOrZero(this)
        }

        if (binding.etTp.text.toString().isEmpty()){
            binding.tvTpEstimate.text = ""
            Log.w("setEstimateTpValues", "tpTextValue is not valid: $tpTextValue")
            return
        }
        // Unlike the SL estimate, the base price here ignores mActionType. It is the live quote in
        // market state, otherwise the at-price field.
        var askWithSpread: Double = binding.etAtPrice.text.toString().trim().run {
            if (this.isEmpty()) {
                0.0
            } else {
                binding.etAtPrice.text.toString().toDouble()
            }
        }
        askWithSpread = if (mMarketState) mSymbol.askWithSpread else askWithSpread
        var bidWithSpread = binding.etAtPrice.text.toString().trim().run {
            if (this.isEmpty()) {
                0.0
            } else {
                binding.etAtPrice.text.toString().toDouble()
            }
        }
        bidWithSpread = if (mMarketState) mSymbol.bidWithSpread else bidWithSpread

        val estimatedTpToValueApplyForBuy = if (isSlTpAtPrice()) calculateEstTpValues(true, askWithSpread, tpTextValue)
        else reverseCalculateSLTPPrice(true, askWithSpread, tpTextValue)
        val estimatedTpToValueApplyForSell = if (isSlTpAtPrice()) calculateEstTpValues(false, bidWithSpread, tpTextValue)
        else reverseCalculateSLTPPrice(false, bidWithSpread, tpTextValue)
        // These fields are stored before the price check below, so they can hold results computed
        // from a zero base price.
        estimatedTpForSell = estimatedTpToValueApplyForSell
        estimatedTpForBuy = estimatedTpToValueApplyForBuy

        if (askWithSpread <= 0 || bidWithSpread <= 0) {
            binding.tvTpEstimate.text = ""
            Log.w("setEstimateTpValues", "askWithSpread or bidWithSpread is not valid: ask=$askWithSpread, bid=$bidWithSpread")
            return
        }

        val stringResIdBuy = if (isSlTpAtPrice()) R.string.estimated_tp_value_buy else R.string.estimated_tp_price_buy
        val stringResIdSell = if (isSlTpAtPrice()) R.string.estimated_tp_value_sell else R.string.estimated_tp_price_sell
        val estimatedTpToValueApplyForBuyDecorated = getString(
            stringResIdBuy, AppManager.getInstance().formatAmount(estimatedTpToValueApplyForBuy)
        )
        val estimatedTpToValueApplyForSellDecorated = getString(
            stringResIdSell, AppManager.getInstance().formatAmount(estimatedTpToValueApplyForSell)
        )
        val finalFormattedTextForTp = when(mActionType) {
            ActionType.NEW_TRADE -> {
                if (mMarketState) {
                    if (!isSlTpAtPrice()) {
                        "${estimatedTpToValueApplyForBuyDecorated}\n${estimatedTpToValueApplyForSellDecorated}"
                    } else if (tpTextValue > askWithSpread) {
                        estimatedTpToValueApplyForBuyDecorated
                    } else if (tpTextValue < bidWithSpread) {
                        estimatedTpToValueApplyForSellDecorated
                    } else ""
                } else {
                    if (binding.rgOrderType.checkedRadioButtonId == R.id.rBuyLimit) {
                        estimatedTpToValueApplyForBuyDecorated
                    } else if (binding.rgOrderType.checkedRadioButtonId == R.id.rBuyStop) {
                        estimatedTpToValueApplyForBuyDecorated
                    } else estimatedTpToValueApplyForSellDecorated
                }
            }
            else -> {
                // Every non-NEW_TRADE action, UPDATE_ENTRY included, treats only type 1 as buy.
                if (mBuySellType == 1) {
                    estimatedTpToValueApplyForBuyDecorated
                } else estimatedTpToValueApplyForSellDecorated
            }
        }

        binding.tvTpEstimate.text = finalFormattedTextForTp
    }

    private fun calculateEstTpValues(isBuy: Boolean, spreadValue: Double, tpTextValue: Double) : Double {
        return if (isSlTpAtPrice()) calculateSLTPProfitLoss(isBuy, spreadValue, tpTextValue)
        else reverseCalculateSLTPPrice(isBuy, spreadValue, tpTextValue)
    }

    /**
     * Profit or loss if a position opened at openPrice closes at slTpPrice, converted through the
     * reference symbol. Example: a buy with lot amount 1, contract size 100000 and factor 1.0,
     * from 1.1000 to 1.1050, gives 0.0050 * 100000 = 500.
     */
    fun calculateSLTPProfitLoss(buySell: Boolean, openPrice: Double,
                                slTpPrice: Double): Double {
        var openPr = openPrice
        var tpPr = slTpPrice
        val mInLotAmount = this.getMInLotAmount()
        val buySellVal = if (buySell) 1 else 2
        val contractSize = this.mSymbol.contractSize
        val directCalculation = this.mSymbol.directCalculation
        val isRefDirectCalculation = this.mSymbol.refDirectCalculation
        // When referenceCurrencyId is 1, the conversion factor stays 1.0 and no reference quote is
        // read.
        val isRefCurrencyBase: Boolean = this.mSymbol.referenceCurrencyId == 1
        var refSymTickPrice = 1.0
        if (!isRefCurrencyBase) {
            val refSymbol1 = this.mSymbol.refSymbol
            if (refSymbol1 != null) {
                // A buy converts at the reference bid and a sell at the reference ask. Without a
                // reference symbol the factor is 0.0, which makes the result 0.
                refSymTickPrice = refSymbol1.bidWithSpread
                if (buySellVal == 2) {
                    refSymTickPrice = refSymbol1.askWithSpread
                }
            } else {
                refSymTickPrice = 0.0
            }
        }
        // Indirectly quoted symbols are calculated on reciprocal prices
        if (!directCalculation && tpPr != 0.0) {
            tpPr = 1 / tpPr
            openPr = 1 / openPr
        }
        return if (directCalculation) {
            val plVal: Double = (if (isRefDirectCalculation || refSymTickPrice == 0.0) refSymTickPrice else 1 / refSymTickPrice) *
                (tpPr - openPr) * mInLotAmount * contractSize
            // A sell gains when price falls, so the sign is flipped.
            if (buySellVal == 2) plVal * -1.0 else plVal
        } else {
            val plVal: Double = (if (isRefDirectCalculation || refSymTickPrice == 0.0) refSymTickPrice else 1 / refSymTickPrice) *
                (tpPr - openPr) * mInLotAmount * contractSize
            if (buySellVal == 2) plVal * -1.0 else plVal
        }
    }

    /**
     * Inverse of calculateSLTPProfitLoss: returns the price at which the position shows orderPL.
     * Example: a buy at 1.1000 with lot amount 1, contract size 100000 and factor 1.0, targeting
     * 500, gives 1.1000 + 500 / 100000 = 1.1050. A sell gives 1.0950.
     */
    fun reverseCalculateSLTPPrice(buySell: Boolean, openPr: Double, orderPL: Double): Double {
        var openPr = openPr
        var tickPr: Double
        val mInLotAmount = this.getMInLotAmount()
        val buySellVal = if (buySell) 1 else 2
        val contractSize = this.mSymbol.contractSize
        val directCalculation = this.mSymbol.directCalculation
        val isRefDirectCalculation = this.mSymbol.refDirectCalculation
        val isRefCurrencyBase: Boolean = this.mSymbol.referenceCurrencyId == 1
        var refSymTickPrice = 1.0
        if (!isRefCurrencyBase) {
            val refSymbol1 = this.mSymbol.refSymbol
            if (refSymbol1 != null) {
                refSymTickPrice = refSymbol1.bidWithSpread
                if (buySellVal == 2) {
                    refSymTickPrice = refSymbol1.askWithSpread
                }
            } else {
                refSymTickPrice = 0.0
            }
        }
        // Indirect symbols are solved on the reciprocal price and inverted back before returning.
        if (!directCalculation) {
            if (openPr != 0.0) {
                openPr = 1 / openPr
            }
        }

        // Unlike calculateSLTPProfitLoss, a zero factor is left as is here rather than forcing a
        // zero result.
        if (!isRefDirectCalculation) {
            if (refSymTickPrice != 0.0) {
                refSymTickPrice = 1 / refSymTickPrice
            }
        }
        if (directCalculation) {
            // tickPr first holds the value of one whole price unit for the position, then the
            // solved price.
            tickPr = refSymTickPrice * mInLotAmount * contractSize
            tickPr = if (buySellVal == 1) openPr + orderPL / tickPr
            else openPr - orderPL / tickPr
        } else {
            tickPr = refSymTickPrice * mInLotAmount * contractSize
            tickPr = if (buySellVal == 1) openPr + orderPL / tickPr
            else openPr - orderPL / tickPr
            // The solved reciprocal is inverted back to a quoted price, and 0 stays 0 to avoid
            // dividing by zero.
            return if (directCalculation) tickPr else if (tickPr == 0.0) 0.0 else 1 / tickPr
        }
        return tickPr
    }

}
