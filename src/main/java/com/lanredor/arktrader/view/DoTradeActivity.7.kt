package com.lanredor.arktrader.view

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.RadioGroup
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.global.ActionType
import com.lanredor.arktrader.data.model.CurrencyPolicy
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.data.model.Trade
import com.lanredor.arktrader.data.repository.TradesRepository
import com.lanredor.arktrader.databinding.ActivityDoTradeBinding
import com.lanredor.arktrader.utils.UtilsGeneral
import java.text.DecimalFormat
import java.util.Locale
import java.util.Observer
import kotlin.math.pow

class DoTradeActivity : BaseActivity(),
    View.OnClickListener, Observer, RadioGroup.OnCheckedChangeListener
{
    private lateinit var mSymbol: Symbol
    var mActionType = ActionType.NEW_TRADE
    lateinit var binding: ActivityDoTradeBinding
    private var currencyPolicy : CurrencyPolicy? = null

    private var mTicketId:Long = 0
    private var mHedgeTicketID = "0"

    var mBuySellType:Int = 0
    var position:Trade? = null

    private fun setCloseBtnTitle() {
        val decimalFormat = DecimalFormat("#,###.00")
        binding.bClose.text = getString(R.string.trade_close)

        position?.let {
            val sAmount = AppManager.getInstance().formatAmount(position!!.amount)
            val openPrice = String.format(
                Locale.US, "%." + position!!.script.decimalDigits + "f",
                if (position!!.posType == 1) mSymbol.bidWithSpread else mSymbol.askWithSpread
            )
            // A P/L of exactly zero is labelled as a loss.
            val profit = if (position!!.pl > 0.0)
                ATraderApp.appContext.getString(R.string.profit)
            else
                ATraderApp.appContext.getString(R.string.loss)
            // Values strictly between -1 and 1 use formatMoney. Others use "#,###.00", so 1234.5
            // shows as "1,234.50".
            val plValue =
                if (position!!.pl > -1 && position!!.pl < 1)
                    AppManager.getInstance().formatMoney(position!!.pl)
                else
                    decimalFormat.format(position!!.pl)

            binding.bClose.text = ATraderApp.appContext.getString(R.string.close_button_title,
                position!!.positionType, sAmount, openPrice, profit, plValue)
        }
    }

    private fun setSpinner() {
        val mPositions = TradesRepository.mPositions

        val extras = intent.extras
        var symbolName = extras?.getString("SymbolName") ?: ""
        val arrayList = ArrayList<String>()
        arrayList.add("N/A")

        // With no positions the adapter is never set, so the spinner keeps its previous adapter.
        if (mPositions.size > 0) {
            var i = 0
            val size = mPositions.size

            while (i < size) {
                // An empty symbol name keeps every position. Otherwise matching is a
                // case-insensitive substring test.
                if (symbolName.isNotEmpty()) {
                    if (!mPositions[i].script.name.lowercase(Locale.getDefault())
                            .contains(symbolName.lowercase(Locale.getDefault()))
                    ) {
                        // The index must advance before continue, or the loop would never end.
                        ++i
                        continue
                    }
                }
                val itmTID = mPositions[i].ticketID
                val double1 = AppManager.getInstance().formatAmount(mPositions[i].amount)
                // posType 1 is BUY and 2 is SELL. Any other value leaves the label blank.
                val posType0 = if (mPositions[i].posType == 1) "BUY" else if (mPositions[i].posType == 2) "SELL" else ""

                // Only other tickets of the opposite direction can be chosen
                if (mTicketId != itmTID &&
                    mBuySellType != mPositions[i].posType) {
                    arrayList.add("Ticket#: $itmTID ($posType0, $double1)")
                }
                i= i.plus(1)
            }

            val dataAdapter = ArrayAdapter(this, R.layout.spinner_do_trade, arrayList)
            dataAdapter.setDropDownViewResource(R.layout.spinner_do_trade)
            binding.spTicketSelect.adapter = dataAdapter
        }
    }


    fun checkAmountValid():Boolean {
        var amountValid = false

        var bindingAgr = getMInLotAmount()
        // A negative amount disables all four buttons before the policy is looked at.
        if (bindingAgr < 0) {
            binding.bBuy.isEnabled = false
            binding.bBuy.setBackgroundColor(Color.GRAY)
            binding.bSell.isEnabled = false
            binding.bSell.setBackgroundColor(Color.GRAY)
            binding.bClose.isEnabled = false
            binding.bClose.setBackgroundColor(Color.GRAY)
            binding.bCloseByHedge.isEnabled = false
            binding.bCloseByHedge.setBackgroundColor(Color.GRAY)
            return false
        }

        var limitType = getLimitType()
        // Without a policy this alerts and returns, and the buttons keep whatever state they
        // already had.
        if (currencyPolicy == null) {
            showAlertNoPolicy()
            return false
        }

        var extras = intent.extras ?: Bundle()
        try {
            var positionObj = TradesRepository.getPositionById(mTicketId)
            // A missing position becomes a default Trade, so the bound reads from that object
            // instead of null.
            if (positionObj == null) positionObj = Trade()

            // Every branch checks the policy minimum. The upper bound differs by action: policy
            // maximum, the position amount, or the remaining amount.
            amountValid =
                if (mActionType == ActionType.CLOSE_BY_HEDGE) {
                    val ticketIDHedgeStr = mHedgeTicketID
                    // "N/A" is the placeholder that setSpinner puts at index 0, so no hedge ticket
                    // is chosen.
                    if (ticketIDHedgeStr.isEmpty() ||
                        ticketIDHedgeStr.equals("N/A", true)) {
                        false
                    } else {
                        val positionP = TradesRepository.getPositionById(mTicketId)
                        val positionH = TradesRepository.getPositionById(ticketIDHedgeStr.toLong())

                        val maxPossibleLot =
                            if (positionP!!.amount > positionH!!.amount) {
                                positionP.amount
                            } else
                                positionH.amount
                        val amountLots = currencyPolicy!!.minimumAmountPerDeal <= getMInLotAmount()
                        amountLots
                    }
                } else if (mActionType == ActionType.NEW_TRADE ||
                    mActionType == ActionType.UPDATE_ENTRY) {
                    val amountLots =
                        if (currencyPolicy!!.minimumAmountPerDeal <= getMInLotAmount() && getMInLotAmount() <= currencyPolicy!!.maximumAmountPerDeal) true else false
                    amountLots
                } else if (mActionType == ActionType.CLOSE_POSITION) {
                    val amountLots = currencyPolicy!!.minimumAmountPerDeal <= getMInLotAmount() &&
                            getMInLotAmount() <= positionObj.posAmount
                    amountLots
                } else if (mActionType == ActionType.MANAGE_POSITION) {
                    val amountLots = currencyPolicy!!.minimumAmountPerDeal <= getMInLotAmount() &&
                            getMInLotAmount() <= UtilsGeneral.doubleOrZero(positionObj.remainingAmount)
                    amountLots
                } else {
                    // Any other action type treats mTicketId as an SL/TP order. Its upper bound is
                    // the linked position's remaining amount plus the order's own amount. If that
                    // position is gone, the policy's min and max apply instead.
                    var sltp = TradesRepository.getSltpById(mTicketId)
                    var p = TradesRepository.getPositionById(sltp!!.posTicketID)
                    if (p != null) {
                        val amountLots = currencyPolicy!!.minimumAmountPerDeal <= getMInLotAmount() &&
                                getMInLotAmount() <= (UtilsGeneral.doubleOrZero(p.remainingAmount) + sltp.orderAmount)
                        amountLots
                    } else {
                        val amountLots =
                            if (currencyPolicy!!.minimumAmountPerDeal <= getMInLotAmount() && getMInLotAmount() <= currencyPolicy!!.maximumAmountPerDeal) true else false
                        amountLots
                    }
                }

        } catch (e1: Exception) {
            Log.e("error", e1.toString())
            UtilsGeneral.firebaseRecordException(e1)
            amountValid = false
        }

        // The amount must be a whole multiple of the jump amount
        if (amountValid)
        {
            // validLotsLocation sets the decimal scale, so with 2, magLots is 100. An amount of
            // 0.30 becomes 30 and a jump of 0.10 becomes 10. Since 30 % 10 == 0, the amount
            // passes. Rounding hides floating errors such as 0.3 * 100 = 30.000000000000004.
            val magLots = 10.0.pow(UtilsGeneral.doubleOrZero(AppManager.getInstance().validLotsLocation))
            val lotsCount = Math.round(getMInLotAmount() * magLots)
            val lotInMarket = Math.round(currencyPolicy!!.jumpAmount * magLots)
            // A jump amount that rounds to zero skips the multiple check, so the amount keeps its
            // earlier result.
            if (lotInMarket != 0L) {
                amountValid = lotsCount % lotInMarket == 0L
            }
        }


        if (amountValid) {
            binding.bBuy.isEnabled = true
            binding.bBuy.setBackgroundColor(getColor(R.color.color_blue_700))
            binding.bSell.isEnabled = true
            binding.bSell.setBackgroundColor(getColor(R.color.color_red_price))
            binding.bClose.isEnabled = true
            binding.bClose.setBackgroundColor(getColor(R.color.color_yellow_700))
            binding.bCloseByHedge.isEnabled = true
            binding.bCloseByHedge.setBackgroundColor(getColor(R.color.color_yellow_700))
        } else {
            binding.bBuy.isEnabled = false
            binding.bBuy.setBackgroundColor(Color.GRAY)
            binding.bSell.isEnabled = false
            binding.bSell.setBackgroundColor(Color.GRAY)
            binding.bClose.isEnabled = false
            binding.bClose.setBackgroundColor(Color.GRAY)
            binding.bCloseByHedge.isEnabled = false
            binding.bCloseByHedge.setBackgroundColor(Color.GRAY)
        }
        return amountValid
    }

}
