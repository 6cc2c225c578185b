package com.lanredor.arktrader.view

import android.view.View
import android.widget.RadioGroup
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.global.ChangeStatus
import com.lanredor.arktrader.data.global.LimitType
import com.lanredor.arktrader.data.model.CurrencyPolicy
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.data.model.Trade
import com.lanredor.arktrader.data.repository.AmountUnitRepository
import com.lanredor.arktrader.data.repository.TradesRepository
import com.lanredor.arktrader.databinding.ActivityDoTradeBinding
import java.util.Locale
import java.util.Observer

class DoTradeActivity : BaseActivity(), View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, Observer {

    lateinit var binding: ActivityDoTradeBinding

    private lateinit var mSymbol: Symbol
    private var currencyPolicy : CurrencyPolicy? = null
    private var mTicketId : Long = 0
    private var orderOpenPrice : Double = 0.0

    // Sets the screen up for modifying an existing pending order.
    private fun fillManage() {
        binding.rgTradeType.visibility = View.GONE
        binding.rgOrderType.visibility = View.GONE
        binding.llBuySell.visibility = View.GONE
        binding.llAttention.visibility = View.GONE
        binding.clPrice.visibility = View.GONE
        visibleSltp(false)
        binding.clExpiry.visibility = View.VISIBLE
        binding.llPlace.visibility = View.GONE
        binding.llModifyPending.visibility = View.VISIBLE

        mTicketId = intent.getLongExtra("OrderId", 0)
        // If no stored order matches the ticket id, an empty Trade is used, so the expiry and
        // comment fields get its defaults instead of failing.
        val order: Trade = TradesRepository.getSltpById(mTicketId) ?: Trade()
        binding.etExpiry.setText(order.expiryDate)
        binding.etComment.setText(order.orderComment)

        val pendingType = intent.getIntExtra("LimitType", 1)
        // Throws if the symbol's amount unit has no factor.
        val amountUnitFactor = AmountUnitRepository.getAmountUnitFactor(mSymbol.amountUnitId)!!
        // A zero factor is treated as 1 to avoid dividing by zero. For example, Amount 100000 with
        // factor 1000 gives 100, and with factor 0 it stays 100000.
        val amount = intent.getDoubleExtra("Amount", 0.0) /
                (if (amountUnitFactor == 0.0) 1.0 else amountUnitFactor)

        setAmountValue(amount)
        orderOpenPrice = intent.getDoubleExtra("OpenPrice", 0.0)
        // Locale.US keeps the decimal point as '.' on any device locale. With decimalDigits 5 the
        // pattern is "%.5f".
        binding.etAtPrice.setText(
                String.format(
                        Locale.US, "%." + mSymbol.decimalDigits + "f",
                        intent.getDoubleExtra("OpenPrice", 0.0)
                )
        )

        // A stop loss of 0.0 means none is set, so the field is left blank rather than showing
        // zeros.
        if (intent.getDoubleExtra("SL", 0.0) == 0.0) {
            binding.etSl.setText("")
        } else {
            binding.etSl.setText(
                    String.format(
                            Locale.US, "%." + mSymbol.decimalDigits + "f",
                            intent.getDoubleExtra("SL", 0.0)
                    )
            )
        }
        if (intent.getDoubleExtra("TP", 0.0) == 0.0) {
            binding.etTp.setText("")
        }else{
            binding.etTp.setText(
                    String.format(
                            Locale.US, "%." + mSymbol.decimalDigits + "f",
                            intent.getDoubleExtra("TP", 0.0)
                    )
            )
        }

        if (pendingType == LimitType.BUY_LIMIT.value) {
            binding.rBuyLimit.isChecked = true
        } else if (pendingType == LimitType.BUY_STOP.value) {
            binding.rBuyStop.isChecked = true
        } else if (pendingType == LimitType.SELL_LIMIT.value) {
            binding.rSellLimit.isChecked = true
        } else if (pendingType == LimitType.SELL_STOP.value) {
            binding.rSellStop.isChecked = true
        }
        // Radios are checked before being disabled, so the existing pending type shows but cannot
        // be changed while modifying.
        binding.rBuyLimit.isEnabled = false
        binding.rBuyStop.isEnabled = false
        binding.rSellLimit.isEnabled = false
        binding.rSellStop.isEnabled = false
        // Runs last, after price and pending type are filled in.
        checkPriceValid()
    }

    private fun setAmountValue(v: Double) {
        // A zero or negative amount shows as a formatted zero.
        if (v > 0) {
            if (isAtLotAmount()) {
                binding.etAmount.setText(AppManager.getInstance().formatAmount(v))
            } else {
                // Outside lot mode the value is shown in contracts. For example, 200000 with
                // contractSize 100000 shows 2.
                binding.etAmount.setText(AppManager.getInstance().formatAmount(v / mSymbol.contractSize))
            }
        } else binding.etAmount.setText(AppManager.getInstance().formatAmount(0.0))
    }

    private fun setContent() {
        binding.tvAskVal.text = String.format(
                Locale.US, "%." + mSymbol.decimalDigits + "f",
                mSymbol.askWithSpread
        )
        binding.tvBidVal.text = String.format(
                Locale.US, "%." + mSymbol.decimalDigits + "f",
                mSymbol.bidWithSpread
        )
        binding.tvBidVal.setTextColor(mSymbol.getTextColor(mSymbol.bidChangeStatus))
        binding.tvBid.setTextColor(mSymbol.getTextColor(mSymbol.bidChangeStatus))
        binding.tvAskVal.setTextColor(mSymbol.getTextColor(mSymbol.askChangeStatus))
        binding.tvAsk.setTextColor(mSymbol.getTextColor(mSymbol.askChangeStatus))
        binding.tvBuyRequiredMarginLabel.setTextColor(ATraderApp.getAppContext().getColor(R.color.color_blue_200))
        binding.tvBuyRequiredMarginValue.setTextColor(ATraderApp.getAppContext().getColor(R.color.color_blue_200))
        binding.tvSellRequiredMarginLabel.setTextColor(ATraderApp.getAppContext().getColor(R.color.color_red_price))
        binding.tvSellRequiredMarginValue.setTextColor(ATraderApp.getAppContext().getColor(R.color.color_red_price))
        // This must follow the colours set above, because NO_CHANGE overrides them.
        if (mSymbol.bidChangeStatus == ChangeStatus.NO_CHANGE) {
            binding.tvBidVal.setTextColor(getColor(R.color.color_blue_700))
            binding.tvBid.setTextColor(getColor(R.color.color_blue_700))
        }
        if (mSymbol.askChangeStatus == ChangeStatus.NO_CHANGE) {
            binding.tvAskVal.setTextColor(getColor(R.color.color_blue_700))
            binding.tvAsk.setTextColor(getColor(R.color.color_blue_700))
        }

        if (binding.bClose.visibility == View.VISIBLE) setCloseBtnTitle()
        // Price validation needs the currency policy, so it is skipped until that policy is set.
        if (currencyPolicy != null) checkPriceValid()
        setPhysicalStyle()
        setEstimateSlValues()
        setEstimateTpValues()
    }
}
