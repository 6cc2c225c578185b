package com.lanredor.arktrader.view

import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.global.ActionType
import com.lanredor.arktrader.data.model.CurrencyPolicy
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.databinding.ActivityDoTradeBinding
import com.lanredor.arktrader.utils.UtilsGeneral.Companion.doubleOrZero
import com.lanredor.arktrader.utils.UtilsGeneral.Companion.firebaseRecordException
import java.util.Observer
import kotlin.math.pow

class DoTradeActivity : BaseActivity(), Observer, RadioGroup.OnCheckedChangeListener,
    View.OnClickListener {
    /**
     * Must be set before any field gains focus. Reading it unset throws inside focusEditText,
     * where the outer catch only records the error and no default is filled.
     */
    private lateinit var mSymbol: Symbol
    private var currencyPolicy: CurrencyPolicy? = null
    private var mActionType = ActionType.NEW_TRADE
    private var mBuySellType: Int = 0

    lateinit var binding: ActivityDoTradeBinding

    // Fills an empty field with a default value when it gains focus, based on the symbol,
    // the currency policy and the limit type.
    fun focusEditText(et: EditText?, hasFocus: Boolean) {
        try {
            // Copied to a local so the non-null smart cast holds for the rest of the method.
            val currencyPolicy = this.currencyPolicy
            // This runs on every call, including when a field loses focus, so a missing policy
            // shows the alert on any focus change.
            if (currencyPolicy == null) {
                showAlertNoPolicy()
                return
            }
            // An offset type id of 2 makes the branches below price from the symbol's high or low
            // instead of bid or ask.
            val limitId = currencyPolicy.limitOffsetTypeId
            val stopId = currencyPolicy.stopOffsetTypeId
            when {
                et == binding.etAmount && hasFocus -> {
                    if (binding.etAmount.text.length == 0) {
                        // Failures here are logged and swallowed so the cursor is still moved to
                        // the end below.
                        try {
                            setAmountValue(currencyPolicy.minimumAmountPerDeal)
                        } catch (e: Exception) {
                            firebaseRecordException(e)
                            Log.e("error", e.toString())
                        }
                    }
                }
                et == binding.etAtPrice && hasFocus -> {
                    // If the symbol has no policy this returns before the cursor is moved.
                    val mCurPolicy = mSymbol.currencyPolicy ?: return
                    // Defaults are written only into an empty field, so a value already in the
                    // field is never overwritten on refocus.
                    if ((binding.etAtPrice.text.length) == 0) {
                        if (getLimitType() == 1) {

                            // Offsets are in points, and dividing by 10^decimalDigits turns them
                            // into a price distance. With 5 digits, ask 1.10050 and limitOffset 20
                            // give 1.10050 - 0.00020 = 1.10030.
                            binding.etAtPrice.setText(
                                mSymbol.formatPrice(
                                    mSymbol.askWithSpread - currencyPolicy.limitOffset/ 10.0.pow(
                                        mSymbol.decimalDigits.doubleOrZero()
                                    )
                                )
                            )

                            // This overwrites the value just set, so with id 2 the low-based price
                            // is what remains.
                            if (limitId == 2) {
                                binding.etAtPrice.setText(
                                    mSymbol.formatPrice(
                                        mSymbol.low - currencyPolicy.limitOffset / 10.0.pow(
                                            mSymbol.decimalDigits.doubleOrZero()
                                        )
                                    )
                                )
                            }
                        } else if (getLimitType() == 2) {
                            // Limit types 1 and 2 are priced from ask, and 3 and 4 from bid. Types
                            // 1 and 4 subtract the offset, 2 and 3 add it. Any other type leaves
                            // the field empty.
                            binding.etAtPrice.setText(
                                mSymbol.formatPrice(
                                    mSymbol.askWithSpread + currencyPolicy.stopOffset / 10.0.pow(
                                        mSymbol.decimalDigits.doubleOrZero()
                                    )
                                )
                            )

                            if (stopId == 2) {
                                binding.etAtPrice.setText(
                                    mSymbol.formatPrice(
                                        mSymbol.high + currencyPolicy.stopOffset / 10.0.pow(
                                            mSymbol.decimalDigits.doubleOrZero()
                                        )
                                    )
                                )
                            }
                        } else if (getLimitType() == 3) {
                            binding.etAtPrice.setText(
                                mSymbol.formatPrice(
                                    mSymbol.bidWithSpread + currencyPolicy.limitOffset / 10.0.pow(
                                        mSymbol.decimalDigits.doubleOrZero()
                                    )
                                )
                            )

                            if (limitId == 2) {
                                binding.etAtPrice.setText(
                                    mSymbol.formatPrice(
                                        mSymbol.high + currencyPolicy.limitOffset / 10.0.pow(
                                            mSymbol.decimalDigits.doubleOrZero()
                                        )
                                    )
                                )
                            }
                        } else if (getLimitType() == 4) {
                            // The offset here comes from the symbol's own policy, not from the
                            // activity's currencyPolicy.
                            binding.etAtPrice.setText(
                                mSymbol.formatPrice(
                                    mSymbol.bidWithSpread - mCurPolicy.stopOffset / 10.0.pow(
                                        mSymbol.decimalDigits.doubleOrZero()
                                    )
                                )
                            )

                            if (stopId == 2) {
                                binding.etAtPrice.setText(
                                    mSymbol.formatPrice(
                                        mSymbol.low - mCurPolicy.stopOffset / 10.0.pow(
                                            mSymbol.decimalDigits.doubleOrZero()
                                        )
                                    )
                                )
                            }
                        }
                    }
                }
                et == binding.etSl && hasFocus -> {
                    val mCurPolicy = mSymbol.currencyPolicy ?: return
                    if (et.text.length == 0) {

                        // A lone ".", or text that parses to zero or less, counts as no price and
                        // falls back to the market-based default.
                        if(binding.etAtPrice.text.length>0 && !binding.etAtPrice.text.toString().equals(".",true) && binding.etAtPrice.text.toString().doubleOrZero()>0){
                            val at_price = binding.etAtPrice.text.toString().doubleOrZero()
                            // SL sits stopOffset below the entered price for types 1 and 2 and
                            // above it for 3 and 4. Any other type leaves the field empty.
                            if(getLimitType() == 1 || getLimitType() == 2){
                                et.setText(
                                    mSymbol.formatPrice(
                                        at_price - mCurPolicy.stopOffset / 10.0.pow(
                                            mSymbol.decimalDigits.doubleOrZero()
                                        )
                                    )
                                )
                            }else if(getLimitType() == 3 || getLimitType() == 4){
                                et.setText(
                                    mSymbol.formatPrice(
                                        at_price + mCurPolicy.stopOffset / 10.0.pow(
                                            mSymbol.decimalDigits.doubleOrZero()
                                        )
                                    )
                                )
                            }

                        }
                        else {
                            // For a managed position with mBuySellType 1 the stop goes below bid
                            // (or the low). Otherwise it goes above ask (or the high).
                            if (mActionType == ActionType.MANAGE_POSITION) {
                                if (mBuySellType == 1) {
                                    et.setText(
                                        mSymbol.formatPrice(
                                            mSymbol.bidWithSpread - mCurPolicy.stopOffset / 10.0.pow(
                                                mSymbol.decimalDigits.doubleOrZero()
                                            )
                                        )
                                    )

                                    if (stopId == 2) {
                                        et.setText(
                                            mSymbol.formatPrice(
                                                mSymbol.low - mCurPolicy.stopOffset / 10.0.pow(
                                                    mSymbol.decimalDigits.doubleOrZero()
                                                )
                                            )
                                        )
                                    }
                                } else {
                                    et.setText(
                                        mSymbol.formatPrice(
                                            mSymbol.askWithSpread + mCurPolicy.stopOffset / 10.0.pow(
                                                mSymbol.decimalDigits.doubleOrZero()
                                            )
                                        )
                                    )

                                    if (stopId == 2) {
                                        et.setText(
                                            mSymbol.formatPrice(
                                                mSymbol.high + mCurPolicy.stopOffset / 10.0.pow(
                                                    mSymbol.decimalDigits.doubleOrZero()
                                                )
                                            )
                                        )
                                    }
                                }
                            } else if (mActionType == ActionType.NEW_TRADE) {
                                // In at-price mode the displayed bid text is copied as it is. If
                                // that text is empty, the field stays empty.
                                if (binding.rgSlTpType.checkedRadioButtonId == R.id.rAtPrice) {
                                    val sl = binding.tvBidVal.text.toString()
                                    if (sl.isNotEmpty()) et.setText(sl)
                                } else {
                                    // Otherwise the field holds a profit/loss amount, not a price,
                                    // so it is formatted to 2 decimals rather than with
                                    // formatPrice. The same price is passed as both price
                                    // arguments.
                                    val buySell: Boolean = fetchIsBuy()
                                    val text =
                                        if (buySell) mSymbol.askWithSpread else mSymbol.bidWithSpread
                                    val sl = calculateSLTPProfitLoss(
                                        buySell,
                                        text, text
                                    )
                                    et.setText(
                                        AppManager.getInstance()
                                            .formatAmount(sl, 2)
                                    )
                                }
                            }
                        }
                    }
                }
                et == binding.etTp && hasFocus -> {

                    val mCurPolicy = mSymbol.currencyPolicy ?: return
                    if (et.text.length == 0) {

                        // This is the same validity check as for SL. TP mirrors SL, using
                        // limitOffset with the opposite sign.
                        if(binding.etAtPrice.text.length>0 && !binding.etAtPrice.text.toString().equals(".",true) && binding.etAtPrice.text.toString().doubleOrZero()>0){
                            val at_price = binding.etAtPrice.text.toString().doubleOrZero()
                            if(getLimitType() == 1 || getLimitType() == 2){
                                et.setText(
                                    mSymbol.formatPrice(
                                        at_price + mCurPolicy.limitOffset / 10.0.pow(
                                            mSymbol.decimalDigits.doubleOrZero()
                                        )
                                    )
                                )
                            }else if(getLimitType() == 3 || getLimitType() == 4){
                                et.setText(
                                    mSymbol.formatPrice(
                                        at_price - mCurPolicy.limitOffset / 10.0.pow(
                                            mSymbol.decimalDigits.doubleOrZero()
                                        )
                                    )
                                )
                            }

                        }
                        else {
                            // With mBuySellType 1 the target goes above bid (or the high).
                            // Otherwise it goes below ask (or the low).
                            if (mActionType == ActionType.MANAGE_POSITION) {
                                if (mBuySellType == 1) {
                                    et.setText(
                                        mSymbol.formatPrice(
                                            mSymbol.bidWithSpread + mCurPolicy.limitOffset / 10.0.pow(
                                                mSymbol.decimalDigits.doubleOrZero()
                                            )
                                        )
                                    )

                                    if (limitId == 2) {
                                        et.setText(
                                            mSymbol.formatPrice(
                                                mSymbol.high + mCurPolicy.limitOffset / 10.0.pow(
                                                    mSymbol.decimalDigits.doubleOrZero()
                                                )
                                            )
                                        )
                                    }
                                } else {
                                    et.setText(
                                        mSymbol.formatPrice(
                                            mSymbol.askWithSpread - mCurPolicy.limitOffset / 10.0.pow(
                                                mSymbol.decimalDigits.doubleOrZero()
                                            )
                                        )
                                    )

                                    if (limitId == 2) {
                                        et.setText(
                                            mSymbol.formatPrice(
                                                mSymbol.low - mCurPolicy.limitOffset / 10.0.pow(
                                                    mSymbol.decimalDigits.doubleOrZero()
                                                )
                                            )
                                        )
                                    }
                                }
                            } else if (mActionType == ActionType.NEW_TRADE) {
                                if (binding.rgSlTpType.checkedRadioButtonId == R.id.rAtPrice) {
                                    // This copies the displayed ask text, where the SL branch
                                    // copies the bid.
                                    val tp = binding.tvAskVal.text.toString()
                                    if (tp.isNotEmpty()) et.setText(tp)
                                } else {
                                    val buySell: Boolean = fetchIsBuy()
                                    val text =
                                        if (buySell) mSymbol.bidWithSpread else mSymbol.askWithSpread
                                    val tp = calculateSLTPProfitLoss(
                                        buySell,
                                        text, text
                                    )
                                    et.setText(
                                        AppManager.getInstance()
                                            .formatAmount(tp, 2)
                                    )
                                }
                            }
                        }
                    }
                }
                else -> {
                    // This is reached on focus loss or for any other field. When a policy is
                    // present it falls through to the cursor move.
                    if (mSymbol.currencyPolicy == null) return
                }
            }
            // Places the cursor after any prefilled text so typing appends to it.
            et?.let { it.setSelection(it.text.length) }
        } catch (e: Exception) {
            // Any error, including an unset mSymbol, is only printed and recorded, and the field
            // is left as it was.
            e.printStackTrace()
            firebaseRecordException(e)
        }
    }


}
