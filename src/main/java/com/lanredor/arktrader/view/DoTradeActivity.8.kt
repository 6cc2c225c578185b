package com.lanredor.arktrader.view

import android.view.View
import android.widget.RadioGroup
import com.lanredor.arktrader.data.global.ActionType
import com.lanredor.arktrader.data.global.LimitType
import com.lanredor.arktrader.data.model.CurrencyPolicy
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.databinding.ActivityDoTradeBinding
import com.lanredor.arktrader.utils.UtilsGeneral
import java.util.Observer
import kotlin.math.pow

class DoTradeActivity : BaseActivity(), Observer, RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    internal lateinit var binding: ActivityDoTradeBinding
    private lateinit var mSymbol: Symbol
    private var currencyPolicy: CurrencyPolicy? = null

    private var mSlPrice = 0.0
    private var mTpPrice = 0.0
    private var mAtPrice = 0.0
    private var isManagedOrder = false
    private var mBuySellType = 0
    private var mActionType: ActionType = ActionType.NEW_TRADE

    // Checks the entered entry price, stop-loss and take-profit against the current symbol
    // quotes and the currency policy, then enables or disables the submit button.
    private fun checkPriceValid() {
        val etPriceText = binding.etAtPrice.text.toString()
        var mPrice = 0.0

        try {
            // Empty text leaves mPrice at 0.0, and the later fallback comparisons then run against
            // zero.
            if(etPriceText == "-" || etPriceText.isNotEmpty())
                mPrice = UtilsGeneral.doubleOrZero(etPriceText)
        } catch (exception: NumberFormatException) {
            UtilsGeneral.firebaseRecordException(exception)
        }

        val limitType       = getLimitType()
        // With no policy, this shows the alert and returns before the submit button is enabled or
        // disabled, so the button keeps its earlier state.
        val policy          = currencyPolicy ?: return showAlertNoPolicy()
        val bidPrice        = mSymbol.bidWithSpread
        val askPrice        = mSymbol.askWithSpread
        // Offsets from the policy are counted in units of the last quoted digit. With
        // decimalDigits "5" and limitOffset 20, the distance is 20 / 10^5 = 0.0002. If
        // decimalDigits reads as zero, offsets are taken in whole price units.
        val decimalPlaces   = UtilsGeneral.doubleOrZero(mSymbol.decimalDigits)
        val limitOffset     = policy.limitOffset
        val stopOffset      = policy.stopOffset
        val limitOffsetType = policy.limitOffsetTypeId
        val stopOffsetType  = policy.stopOffsetTypeId

        var priceValid = true
        var slValid = true
        var tpValid = true

        // Managed orders skip the entry price check, so priceValid stays true and only SL, TP,
        // amount and expiry decide.
        if (!isManagedOrder) {
            // With offset type 2 the price is checked against the day's high/low instead of the quote
            priceValid = when (limitType) {
                // For example, with ask 1.10050 and that 0.0002 offset, a buy limit passes only
                // below 1.10030. An equal price fails because every comparison is strict.
                LimitType.BUY_LIMIT.value ->
                    if (limitOffsetType == 2) mPrice < (mSymbol.low - limitOffset / 10.0.pow(decimalPlaces))
                    else mPrice < (askPrice - limitOffset / 10.0.pow(decimalPlaces))
                LimitType.BUY_STOP.value ->
                    if (stopOffsetType == 2) mPrice > (mSymbol.high + stopOffset / 10.0.pow(decimalPlaces))
                    else mPrice > (askPrice + stopOffset / 10.0.pow(decimalPlaces))
                LimitType.SELL_LIMIT.value ->
                    if (limitOffsetType == 2) mPrice > (mSymbol.high + limitOffset / 10.0.pow(decimalPlaces))
                    else mPrice > (bidPrice + limitOffset / 10.0.pow(decimalPlaces))
                LimitType.SELL_STOP.value ->
                    if (stopOffsetType == 2) mPrice < (mSymbol.low - stopOffset / 10.0.pow(decimalPlaces))
                    else mPrice < (bidPrice - stopOffset / 10.0.pow(decimalPlaces))
                else -> true
            }
        }

        // SL Price checking
        if (getMSlPrice() > 0) {
            // This check runs only for a positive SL. A zero or negative SL is treated as no stop,
            // and mSlPrice is reset to 0.0.
            slValid = when (mActionType) {
                ActionType.NEW_TRADE, ActionType.UPDATE_ENTRY -> {
                    // Check for empty or "." text conditions
                    if (binding.etAtPrice.text.toString().isNotEmpty() && !binding.etAtPrice.text.toString().equals(".", true)) {
                        mAtPrice = UtilsGeneral.doubleOrZero(binding.etAtPrice.text.toString())
                        when (limitType) {
                            // Limit types 1 and 2 need the SL below the entry and the TP above it.
                            // Types 3 and 4 are the mirror image.
                            1, 2 -> {
                                // The SL price offset/distance below the order price should be more than the minimum stop offset
                                (getMSlPrice() < (mAtPrice - stopOffset / 10.0.pow(decimalPlaces)))
                            }
                            3, 4 -> {
                                // The SL price offset/distance above the order price should be more than the minimum stop offset
                                (getMSlPrice() > (mAtPrice + stopOffset / 10.0.pow(decimalPlaces)))
                            }
                            else -> true
                        }
                    } else {
                        // When the entry text is empty or ".", the SL is only compared with mPrice
                        // and no minimum offset is applied.
                        when (limitType) {
                            1, 2 -> {
                                (getMSlPrice() < mPrice)
                            }
                            3, 4 -> {
                                (getMSlPrice() > mPrice)
                            }
                            else -> true
                        }
                    }
                }
                ActionType.MANAGE_POSITION, ActionType.UPDATE_SLTP -> {
                    // Buy/sell type 1 measures from the bid, or from the low/high with offset type
                    // 2. Type 2 measures from the ask. Any other value passes unchecked.
                    when (mBuySellType) {
                        1 -> {
                            // The SL price offset/distance from Bid price should be more than the minimum stop offset
                            if (stopOffsetType == 2) getMSlPrice() < (mSymbol.low - stopOffset / 10.0.pow(decimalPlaces))
                            else getMSlPrice() < (bidPrice - stopOffset / 10.0.pow(decimalPlaces))
                        }
                        2 -> {
                            // The SL price offset/distance from Ask price should be more than the minimum stop offset
                            if (stopOffsetType == 2) getMSlPrice() > (mSymbol.high + stopOffset / 10.0.pow(decimalPlaces))
                            else getMSlPrice() > (askPrice + stopOffset / 10.0.pow(decimalPlaces))
                        }
                        else -> true
                    }
                }
                else -> true
            }
        } else
            mSlPrice = 0.0

        // TP price checking
        if (getMTpPrice() > 0) {
            tpValid = when (mActionType) {
                ActionType.NEW_TRADE, ActionType.UPDATE_ENTRY -> {
                    // Check for empty or "." text conditions
                    if (binding.etAtPrice.text.toString().isNotEmpty() && !binding.etAtPrice.text.toString().equals(".", true)) {
                        // The SL branch above parses the entry text again, but the TP branch
                        // reuses mPrice. Both store the result in mAtPrice.
                        mAtPrice = mPrice
                        when (limitType) {
                            1, 2 -> {
                                // The TP price offset/distance above the order price should be more than the minimum limit offset
                                (getMTpPrice() > (mAtPrice + limitOffset / 10.0.pow(decimalPlaces)))
                            }
                            3, 4 -> {
                                // The TP price offset/distance below the order price should be more than the minimum limit offset
                                (getMTpPrice() < (mAtPrice - limitOffset / 10.0.pow(decimalPlaces)))
                            }
                            else -> true
                        }
                    } else {
                        when (limitType) {
                            1, 2 -> {
                                (getMTpPrice() > mPrice)
                            }
                            3, 4 -> {
                                (getMTpPrice() < mPrice)
                            }
                            else -> true
                        }
                    }
                }
                ActionType.MANAGE_POSITION, ActionType.UPDATE_SLTP -> {
                    when (mBuySellType) {
                        1 -> {
                            // The TP price offset/distance from Bid price should be more than the minimum limit offset
                            if (limitOffsetType == 2) getMTpPrice() > (mSymbol.high + limitOffset / 10.0.pow(decimalPlaces))
                            else getMTpPrice() > (bidPrice + limitOffset / 10.0.pow(decimalPlaces))
                        }
                        2 -> {
                            // The TP price offset/distance from Ask price should be more than the minimum limit offset
                            if (limitOffsetType == 2) getMTpPrice() < (mSymbol.low - limitOffset / 10.0.pow(decimalPlaces))
                            else getMTpPrice() < (askPrice - limitOffset / 10.0.pow(decimalPlaces))
                        }
                        else -> true
                    }
                }
                else -> true
            }
        } else
            mTpPrice = 0.0

        // A lone "." fails even though getMSlPrice()/getMTpPrice() may not have been positive, so
        // the range checks were skipped.
        if (binding.etSl.text.toString().equals(".", true)) slValid = false
        if (binding.etTp.text.toString().equals(".", true)) tpValid = false

        // A managed order needs at least one of SL or TP filled before it can be submitted.
        if (isManagedOrder)
            if (binding.etSl.text.toString().isEmpty() && binding.etTp.text.toString().isEmpty()) slValid = false

        // The submit button is enabled only when amount, expiry and all three price checks pass
        // together.
        if (checkAmountValid() && checkExpiryValid() && priceValid && slValid && tpValid)
            enableSubmit()
        else
            disableSubmit()
    }
}
