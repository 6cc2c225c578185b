package com.lanredor.arktrader.view

import android.view.View
import android.widget.RadioGroup
import com.lanredor.arktrader.data.global.ActionType
import com.lanredor.arktrader.databinding.ActivityDoTradeBinding
import com.lanredor.arktrader.utils.UtilsGeneral
import java.util.Observer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class DoTradeActivity : BaseActivity(), Observer, RadioGroup.OnCheckedChangeListener,
    View.OnClickListener {

    lateinit var binding: ActivityDoTradeBinding
    private var estimatedTpForBuy = 0.0
    private var estimatedTpForSell = 0.0
    private var estimatedSlForBuy = 0.0
    private var estimatedSlForSell = 0.0
    private var mBuySellType = 0
    private var mActionType = ActionType.NEW_TRADE
    private var mMarketState = false

    private fun saveAmountSltpType() {
        // Runs on the IO dispatcher, off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            // 1 when the amount is given in lots, otherwise 2
            val amountType = if (isAtLotAmount()) 1 else 2

            // 1 when SL/TP are given as prices, otherwise 2
            val stopLossTakeProfitType = if (isSlTpAtPrice()) 1 else 2


            async { amountSltpTypeBody(amountType, stopLossTakeProfitType) }
        }
    }

    /**
     * In a new trade a market order always counts as buy; a pending order is buy only for limit
     * types 1 and 2. Position actions take the side from mBuySellType (1 means buy), and any other
     * action defaults to buy.
     */
    fun fetchIsBuy(): Boolean {
        return when (mActionType) {
            ActionType.NEW_TRADE -> {
                if (mMarketState) true else getLimitType() == 1 || getLimitType() == 2
            }
            ActionType.CLOSE_POSITION, ActionType.MANAGE_POSITION,ActionType.CLOSE_BY_HEDGE -> {
                mBuySellType == 1
            }
            else -> true
        }
    }

    /**
     * With SL/TP given as prices the typed field is used; otherwise the estimate for the given
     * side, which stays 0.0 until set.
     */
    fun getSLValue(isBuy: Boolean):Double{
        return if(isSlTpAtPrice()) {
            UtilsGeneral.doubleOrZero(binding.etSl.text.toString())
        } else{
            getEstimatedSLValue(isBuy)
        }?:0.0
    }
    /**
     * Same rule as getSLValue, for TP.
     */
    fun getTPValue(isBuy: Boolean) :Double{
        return if(isSlTpAtPrice()) {
            UtilsGeneral.doubleOrZero(binding.etTp.text.toString())
        } else{
            getEstimatedTPValue(isBuy)
        }?:0.0
    }

    fun getEstimatedSLValue(isBuy: Boolean): Double?{
        return (if (isBuy) estimatedSlForBuy else estimatedSlForSell)
    }
    fun getEstimatedTPValue(isBuy: Boolean): Double?{
         return (if (isBuy) estimatedTpForBuy else estimatedTpForSell)
    }

}
