package com.lanredor.arktrader.view

import android.util.Log
import android.widget.RadioGroup
import android.view.View
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.JedisClient
import com.lanredor.arktrader.data.global.ActionType
import com.lanredor.arktrader.data.model.CurrencyPolicy
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.data.repository.TradesRepository
import com.lanredor.arktrader.databinding.ActivityDoTradeBinding
import com.lanredor.arktrader.utils.UtilsGeneral
import java.util.Observer

class DoTradeActivity : BaseActivity(), Observer, RadioGroup.OnCheckedChangeListener,
    View.OnClickListener {
    lateinit var binding: ActivityDoTradeBinding

    private var mActionType: ActionType = ActionType.NEW_TRADE
    private lateinit var mSymbol: Symbol
    private var mSymbolId: Int = 0
    private var currencyPolicy: CurrencyPolicy? = null
    private var mSlPrice: Double = 0.0
    private var mTpPrice: Double = 0.0
    /**
     * Both flags are fixed at false, so when the toggles are shown, the value and quantity options
     * are the ones checked.
     */
    private val isDoTradeAtPriceSelected: Boolean = false
    private val isLotSelectedNew: Boolean = false

    private fun fetchAndSetAmountSltpType() {
        // When the server hides the toggles, the user cannot switch them, so SL/TP is forced to
        // price and the amount to lots.
        if (ServersRepository.getCurrentServer().hideValueToggles) {
            binding.rAtPrice.isChecked = true
            binding.rAtLot.isChecked = true
            binding.tvAmountUnit.text = "(${getString(R.string.lot)})"
        } else {
            if (isDoTradeAtPriceSelected) {
                binding.rAtPrice.isChecked = true
            } else {
                binding.rAtValue.isChecked = true
            }

            if (isLotSelectedNew) {
                binding.rAtLot.isChecked = true
                binding.tvAmountUnit.text = "(${getString(R.string.lot)})"
            } else {
                binding.rAtQuanity.isChecked = true
                binding.tvAmountUnit.text = "(${getString(R.string.quantity)})"
            }
        }
    }

    private fun setSlPrices() {
        val isAtPrice = if (isSlTpAtPrice()) {
            true
        } else {
            false
        }

        if (isAtPrice) {
            mSlPrice = UtilsGeneral.doubleOrZero(binding.etSl.text.toString())
        } else if (::mSymbol.isInitialized) {
            // The entered stop-loss is a value, so convert it to a price from the current quote
            val isBuy = fetchIsBuy()
            // The stop-loss starts from the ask for a buy and from the bid for a sell. Take-profit
            // uses the opposite sides.
            val startingPr = if (isBuy) mSymbol.askWithSpread else mSymbol.bidWithSpread
            mSlPrice = reverseCalculateSLTPPrice(
                isBuy,
                startingPr,
                UtilsGeneral.doubleOrZero(binding.etSl.text.toString())
            )
        } else {
            // Without a loaded symbol, the entered value is stored as a price with no conversion.
            mSlPrice = UtilsGeneral.doubleOrZero(binding.etSl.text.toString())
        }
    }

    private fun setTPPrices() {
        val isAtPrice = if (isSlTpAtPrice()) {
            true
        } else {
            false
        }

        if (isAtPrice) {
            mTpPrice = UtilsGeneral.doubleOrZero(binding.etTp.text.toString())
        } else if (::mSymbol.isInitialized) {
            // The entered take-profit is a value, so convert it to a price from the current quote
            val isBuy = fetchIsBuy()
            val startingPr = if (isBuy) mSymbol.bidWithSpread else mSymbol.askWithSpread
            mTpPrice = reverseCalculateSLTPPrice(
                isBuy,
                startingPr,
                UtilsGeneral.doubleOrZero(binding.etTp.text.toString())
            )
        } else {
            mTpPrice = UtilsGeneral.doubleOrZero(binding.etTp.text.toString())
        }
    }

    private var mInLotAmount: Double = 0.0

    private fun setAtLotAmount() {
        val isAtLot = if (isAtLotAmount()) {
            true
        } else {
            false
        }

        if (isAtLot) {
            mInLotAmount = UtilsGeneral.doubleOrZero(binding.etAmount.text.toString())
        } else {
            // mSymbol must be initialized here, or reading the lateinit throws. For example, 50000
            // quantity with a contractSize of 100000 gives 0.5 lots. Zero or negative entries
            // become 0.0.
            val symbol = mSymbol
            this.mInLotAmount = UtilsGeneral.doubleOrZero(binding.etAmount.text.toString())
                .let { doubleAmnt -> if (doubleAmnt <= 0) 0.0 else doubleAmnt / symbol.contractSize }
        }
    }

    override fun onResume() {
        super.onResume()
        JedisClient.addObserver(this)

        // This only runs once currencyPolicy is set.
        currencyPolicy?.let { currencyPolicy ->
            var amount = ATraderApp.prefs.pull("oneClickDefaultAmount", 0.0)

            // A stored 0.0 means no one-click default, so the policy minimum per deal is used
            // instead.
            if (amount == 0.0) {
                amount = currencyPolicy.minimumAmountPerDeal
            }

            Log.e("etAmount.setText", "onCreate:  minimumAmountPerDeal $amount")

            Log.e(
                "etAmount.setText",
                "onCreate:  currencyPolicy?.minimumAmountPerDeal ${currencyPolicy.minimumAmountPerDeal}"
            )

            // Physical users start with an empty amount rather than the default.
            if (AppManager.getInstance().currentUser().isPhysical) {
                setAmountValue(0.0)
            } else {
                setAmountValue(amount)
            }

            val symbolPolicy = mSymbol.currencyPolicy
            // A missing symbol policy defaults to true, so only the symbol's own flag can hide the
            // buttons.
            val buyOnly = symbolPolicy?.buyOnly ?: true
            val sellOnly = symbolPolicy?.sellOnly ?: true

            // Buy controls are hidden when either flag is false, and sell limit becomes the
            // checked order type.
            if (!mSymbol.buyOnly || !buyOnly) {
                binding.bBuy.visibility = View.GONE
                binding.rBuyStop.visibility = View.GONE
                binding.rBuyLimit.visibility = View.GONE

                binding.rSellLimit.isChecked = true
            }

            if (!mSymbol.sellOnly || !sellOnly) {
                binding.bSell.visibility = View.GONE
                binding.rSellStop.visibility = View.GONE
                binding.rSellLimit.visibility = View.GONE
            }
        }

        // Stop orders are hidden only when the server preference is set and there is no open
        // position in this symbol.
        val symbolPositions = TradesRepository.mPositions.filter {
            it.posCurrencyId == mSymbolId
        }
        if (ATraderApp.prefs.pull(
                "selectedServerHideBuyStopSellStop",
                false
            ) && symbolPositions.isEmpty()
        ) {
            binding.rBuyStop.visibility = View.GONE
            binding.rSellStop.visibility = View.GONE
        }

        if (ServersRepository.getCurrentServer().commissionAsPremium) {
            binding.tvBid.text = getString(R.string.sell)
            binding.tvAsk.text = getString(R.string.buy)
        }

        if (AppManager.getInstance().currentUser().isPhysical) {
            binding.tvBid.text = getString(R.string.sell)
            binding.tvAsk.text = getString(R.string.buy)
        }

        if (AppManager.getInstance().currentUser().isPhysical) {
            // A physical user with no sellable amount gets no sell controls.
            val maxAmount = getMaxSellAmount(mSymbol)
            if (maxAmount.isEmpty()) {
                binding.bSell.visibility = View.GONE
                binding.rSellStop.visibility = View.GONE
                binding.rSellLimit.visibility = View.GONE
            }
        }

        // Visibility is reset here before the action-specific branch, so every resume starts from
        // the same layout.
        binding.llBuySell.visibility = View.VISIBLE
        binding.llAttention.visibility = View.VISIBLE

        binding.clPrice.visibility = View.GONE

        visibleHideValueToggles()
        visibleSltp(false)

        binding.clExpiry.visibility = View.GONE
        binding.llPlace.visibility = View.GONE

        when (mActionType) {
            ActionType.NEW_TRADE -> {
                binding.rgOrderType.visibility = View.GONE
                visibleSltpMarket()
            }

            ActionType.CLOSE_POSITION,
            ActionType.MANAGE_POSITION,
            -> fillMarket()

            ActionType.UPDATE_ENTRY -> {
                fillPending()
                visibleSltp(true)
            }

            ActionType.UPDATE_SLTP -> fillManage()

            else -> fillMarket()
        }

        setContent()

        binding.root.setOnClickListener {
            binding.layoutComment.visibility = View.GONE
        }

        setEditTextImeOptions()

        setPhysicalStyle()
        setupLongPressActions()
        setupRequiredMargin()
        // This is called last, so the toggle selection and unit label it sets come after the fill
        // and content steps above.
        fetchAndSetAmountSltpType()
    }

}
