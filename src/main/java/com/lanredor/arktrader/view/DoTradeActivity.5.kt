package com.lanredor.arktrader.view

import android.view.View
import android.widget.RadioGroup
import com.lanredor.arktrader.data.global.ActionType
import com.lanredor.arktrader.data.global.LimitType
import com.lanredor.arktrader.data.model.CurrencyPolicy
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.data.model.Trade
import com.lanredor.arktrader.data.repository.AmountUnitRepository
import com.lanredor.arktrader.data.repository.TradesRepository
import com.lanredor.arktrader.databinding.ActivityDoTradeBinding
import com.lanredor.arktrader.utils.UtilsGeneral
import java.util.Locale
import java.util.Observer

class DoTradeActivity : BaseActivity(), RadioGroup.OnCheckedChangeListener, View.OnClickListener, Observer {

    internal lateinit var binding: ActivityDoTradeBinding

    private var mActionType: ActionType = ActionType.NEW_TRADE
    private lateinit var mSymbol: Symbol
    private var mTicketId: Long = 0L
    private var currencyPolicy: CurrencyPolicy? = null
    private var position: Trade? = null
    private var isManagedOrder = false
    private var orderOpenPrice = 0.0

    /**
     * Sets up the screen for closing, managing or hedge-closing an open position.
     */
    private fun fillMarket() {
        binding.rgTradeType.visibility = View.GONE
        binding.rgOrderType.visibility = View.GONE
        binding.llBuySell.visibility = View.GONE
        binding.llAttention.visibility = View.GONE
        binding.clPrice.visibility = View.GONE
        binding.llPlace.visibility = View.GONE
        val extras = intent.extras
        position = TradesRepository.getPositionById(mTicketId)

        // A missing or zero unit factor counts as 1 so the amount is never divided by zero
        var unitFactor = AmountUnitRepository.getAmountUnitFactor(mSymbol.amountUnitId) ?: 0.0
        if (unitFactor == 0.0) {
            unitFactor = 1.0
        }
        var amount: Double
        if (mActionType == ActionType.CLOSE_POSITION || mActionType == ActionType.CLOSE_BY_HEDGE) {
            amount = 0.0
            if (extras != null) {
                // The Amount extra is in base units, e.g. 100000 with a factor of 1000 shows as
                // 100.
                amount = extras.getDouble("Amount") / unitFactor
            }
            setAmountValue(amount)
        } else if (mActionType == ActionType.MANAGE_POSITION) {
            amount = 0.0
            // With no stored position the amount stays 0.
            val remainingAmount = position?.remainingAmount
            if (remainingAmount != null) {
                amount = UtilsGeneral.doubleOrZero(remainingAmount)
            }
            setAmountValue(amount / unitFactor)
        }

        if (mActionType == ActionType.CLOSE_POSITION) {
            binding.clSl.visibility = View.GONE
            binding.clTp.visibility = View.GONE
            binding.clRgSLTPtype.visibility = View.GONE
            binding.llClose.visibility = View.VISIBLE
            // The symbol is replaced before setCloseBtnTitle so the title uses the position's
            // symbol; the amount above already used the earlier symbol's factor.
            if (position?.script != null) {
                mSymbol = position?.script!!
            }
            setCloseBtnTitle()
        } else if (mActionType == ActionType.MANAGE_POSITION) {
            isManagedOrder = true
            visibleSltp(false)
            binding.clExpiry.visibility = View.VISIBLE
            binding.llModifyMarket.visibility = View.VISIBLE
        } else if (mActionType == ActionType.CLOSE_BY_HEDGE) {
            binding.clSl.visibility = View.GONE
            binding.clTp.visibility = View.GONE
            binding.clRgSLTPtype.visibility = View.GONE
            binding.llCloseByHedge.visibility = View.VISIBLE
            binding.clAmount.visibility = View.VISIBLE
            binding.llSpinner.visibility = View.VISIBLE
            setSpinner()
        }
        // Runs last, once the amount and visible fields are set.
        checkAmountValid()
    }

    /**
     * Fills the form from intent extras to modify an existing pending order.
     */
    private fun fillPending() {
        binding.rgOrderType.isEnabled = false
        binding.llBuySell.visibility = View.GONE
        binding.llAttention.visibility = View.GONE
        binding.clPrice.visibility = View.VISIBLE
        visibleSltp(true)
        binding.clExpiry.visibility = View.VISIBLE
        binding.llPlace.visibility = View.GONE
        binding.llModifyPending.visibility = View.VISIBLE
        binding.rgTradeType.visibility = View.GONE
        mTicketId = intent.getLongExtra("OrderId", 0L)
        val buySell = intent.getIntExtra("BuySell", 1)
        val amount = intent.getDoubleExtra("Amount", 0.0)
        val openPrice = intent.getDoubleExtra("OpenPrice", 0.0)
        orderOpenPrice = intent.getDoubleExtra("OpenPrice", 0.0)

        var pendingOrder = TradesRepository.getPendingOrderById(mTicketId)
        // An unknown order id falls back to an empty Trade, so expiry and comment take its
        // defaults.
        if (pendingOrder == null) {
            pendingOrder = Trade()
        }

        binding.etExpiry.setText(pendingOrder.expiryDate)
        binding.etComment.setText(pendingOrder.orderComment)

        var unitFactor = AmountUnitRepository.getAmountUnitFactor(mSymbol.amountUnitId)
        unitFactor = if (unitFactor == 0.0) 1.0 else unitFactor
        // The factor must exist for this symbol's amount unit; zero counts as 1, but null makes !!
        // throw.
        setAmountValue(amount / unitFactor!!)
        // Locale.US keeps '.' as the decimal separator; with decimalDigits 5 the pattern is
        // "%.5f", so 1.2 shows as "1.20000".
        binding.etAtPrice.setText(String.format(Locale.US, "%." + mSymbol.decimalDigits + "f", openPrice))
        // An SL or TP of 0.0 means none is set, so the field is left empty.
        if (intent.getDoubleExtra("SL", 0.0) == 0.0) {
            binding.etSl.setText("")
        } else {
            binding.etSl.setText(String.format(Locale.US, "%." + mSymbol.decimalDigits + "f", intent.getDoubleExtra("SL", 0.0)))
        }
        if (intent.getDoubleExtra("TP", 0.0) == 0.0) {
            binding.etTp.setText("")
        } else {
            binding.etTp.setText(String.format(Locale.US, "%." + mSymbol.decimalDigits + "f", intent.getDoubleExtra("TP", 0.0)))
        }

        // A BuySell value matching no LimitType leaves every radio unchecked.
        if (buySell == LimitType.BUY_LIMIT.value) {
            binding.rBuyLimit.isChecked = true
        } else if (buySell == LimitType.BUY_STOP.value) {
            binding.rBuyStop.isChecked = true
        } else if (buySell == LimitType.SELL_LIMIT.value) {
            binding.rSellLimit.isChecked = true
        } else if (buySell == LimitType.SELL_STOP.value) {
            binding.rSellStop.isChecked = true
        }
        // The order type is fixed while modifying a pending order.
        binding.rBuyLimit.isEnabled = false
        binding.rBuyStop.isEnabled = false
        binding.rSellLimit.isEnabled = false
        binding.rSellStop.isEnabled = false

        // The price check needs the currency policy, so it is skipped until one is set.
        if (currencyPolicy != null) {
            checkPriceValid()
        }
    }
}
