package com.lanredor.arktrader.view

import android.view.View
import android.widget.RadioGroup
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.global.ActionType
import com.lanredor.arktrader.data.global.LimitType
import com.lanredor.arktrader.data.model.CurrencyPolicy
import com.lanredor.arktrader.data.model.DataModel
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.data.model.Trade
import com.lanredor.arktrader.data.model.User
import com.lanredor.arktrader.data.repository.TradesRepository
import com.lanredor.arktrader.databinding.ActivityDoTradeBinding
import com.lanredor.arktrader.utils.UtilsGeneral
import java.util.Locale
import java.util.Observer
import kotlin.math.pow

// Click handling for the trade screen buttons: it checks the entered values, builds the order
// forms and sends them to the trades repository. Members used below that are declared
// elsewhere in this class:
// private fun getMInLotAmount(): Double
// private fun getMSlPrice(): Double
// private fun getMTpPrice(): Double
// private fun setAtLotAmount()
// private fun checkPriceValid()
// private fun showAlertNoPolicy()
// fun showResponseAlert(msg: String)
// private fun showDatePicker()
// private fun getLimitType(): Int
// private fun showAccountList()
// private fun newMarket(marketForm: ArrayList<DataModel.MarketForm>, v: View?)
// fun newEntryForm(entryForm: ArrayList<DataModel.EntryOrderForm>, v: View?)
// private fun showMultiTradeNewEntryAlert(entryForm: ArrayList<DataModel.EntryOrderForm>, v: View?)
// private fun showToolTip(view: View, message: String?)
// private fun isAtLotAmount(): Boolean
// private fun isSlTpAtPrice(): Boolean
// showMultiTradeNewMarketAlert and showTradeConfirmAlert are declared elsewhere in this class too.
class DoTradeActivity : BaseActivity(), Observer, RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    internal lateinit var binding: ActivityDoTradeBinding
    private lateinit var mSymbol: Symbol
    private var position: Trade? = null
    private var isManagedOrder = false
    private var mSymbolId = 0
    private var mActionType = ActionType.NEW_TRADE
    private var lastPrice = 0.0
    private var mAtPrice = 0.0
    private var mBuySellType = 0
    private var currencyPolicy: CurrencyPolicy? = null
    private var mTicketId = 0L
    private var orderSLPrice = 0.0
    private var orderTPPrice = 0.0
    private var mHedgeAmount = 0.0
    private var mHedgeTicketID = "0"
    private var mInLotAmount = 0.0
    private var mMarketState = false
    private var clickedBtn: View? = null
    private var multiNewMarketForm = ArrayList<DataModel.MarketForm>()
    private var multiEntryOrderForm = ArrayList<DataModel.EntryOrderForm>()
    private var selectedList: ArrayList<User>? = ArrayList()

    override fun onClick(v: View?) {
        // && binds tighter than ||, so the first test is (v != null && id == bBuy). The later
        // tests use safe calls, so a null v matches none of them. Only the seven order-sending
        // buttons are disabled and remembered, which blocks a second tap while a request runs.
        // Every early return and callback below turns the button back on.
        if (v!=null&&v.id == R.id.bBuy || v?.id == R.id.bSell || v?.id == R.id.bPlace || v?.id == R.id.bClose || v?.id == R.id.bCloseByHedge || v?.id == R.id.bModifyMarket || v?.id == R.id.bModifyPending) {
            // clickedBtn keeps a reference to the disabled button.
            v?.isEnabled=false
            clickedBtn=v
        }
        setAtLotAmount()
        val comment = binding.etComment.text.toString()
        val atPrice = binding.etAtPrice.text.toString()
        // The stored SL price changes only when the field has text. An empty field keeps whatever
        // orderSLPrice held from an earlier click. With isSlTpAtPrice() the text is read as a
        // price; otherwise the value comes from getMSlPrice().
        if (binding.etSl.text.isNotEmpty()) {
            orderSLPrice = if (isSlTpAtPrice()) UtilsGeneral.doubleOrZero(binding.etSl.text.toString()) else getMSlPrice()
        }
        if (binding.etTp.text.isNotEmpty()) {
            orderTPPrice = if (isSlTpAtPrice()) UtilsGeneral.doubleOrZero(binding.etTp.text.toString()) else getMTpPrice()
        }
        // A blank or whitespace-only field becomes "0.0". The modify branches below then turn that
        // "0.0" into "", which means unset.
        val sl = if (binding.etSl.text.toString().trim { it <= ' ' }.isNotEmpty()) binding.etSl.text.toString() else "0.0"
        val tp = if (binding.etTp.text.toString().trim { it <= ' ' }.isNotEmpty()) binding.etTp.text.toString() else "0.0"
        // This is read once for every button. bPlace reads it again before building its forms.
        var limitType = getLimitType()

        // This check runs for every button, tooltip buttons included. Only a negative amount is
        // refused; zero passes.
        if (getMInLotAmount() < 0) {
            v?.isEnabled=true
            showErrorDialog(getString(R.string.do_trade_amount))
            return
        }

        when (v?.id) {

            R.id.bBuy,
            R.id.bSell -> {
                if (currencyPolicy == null) {
                    showAlertNoPolicy()
                    return
                }
                // A buy opens at the ask and a sell at the bid. Side 1 is buy and side 2 is sell.
                lastPrice = 0.0
                var side = 0
                when (v.id) {
                    R.id.bBuy -> {
                        side = 1
                        lastPrice = mSymbol.askShown
                    }
                    R.id.bSell -> {
                        side = 2
                        lastPrice = mSymbol.bidShown
                    }
                }

                // The list is cleared first so forms from an earlier click are not sent again. One
                // form is built per selected account, and each uses that account's id.
                multiNewMarketForm.clear()
                for (user in selectedList!!) {
                    val marketForm = DataModel.MarketForm(
                        lastPrice, mSymbol.serverTime, "", getMInLotAmount(), comment, mSymbolId,
                        side, user.id.toInt(), orderSLPrice, orderTPPrice
                    )
                    multiNewMarketForm.add(marketForm)
                }
                // More than one form goes through the multi-account alert. A single form needs
                // confirmation only for a physical user; otherwise it is sent at once.
                if (multiNewMarketForm.size>1){
                    showMultiTradeNewMarketAlert(multiNewMarketForm, v)
                }else{
                    if (AppManager.getInstance().currentUser().isPhysical) {
                        showTradeConfirmAlert(multiNewMarketForm, mSymbol, v)

                    }else{
                        newMarket(multiNewMarketForm,v)
                    }

                }
            }
            R.id.bPlace -> {
                var priceV = 0.0
                // Both an empty field and a price that parses to 0.0 are refused before any form
                // is built.
                if (atPrice == "" || UtilsGeneral.doubleOrZero(atPrice) == 0.0) {
                    v?.isEnabled=true
                    showErrorDialog(getString(R.string.do_trade_price))
                    return
                }
                try {
                    priceV = UtilsGeneral.doubleOrZero(atPrice)
                    limitType = getLimitType()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    UtilsGeneral.firebaseRecordException(e)
                }
                multiEntryOrderForm.clear()
                // With no account selected, a single form is built for the logged-in user. Placing
                // an entry order therefore always sends at least one form.
                if (selectedList?.size!!>=1){
                    for (user in selectedList!!){
                        var entryOrderForm:DataModel.EntryOrderForm
                        entryOrderForm=if (binding.etExpiry.text.isNotEmpty()){
                            // SL and TP go out as null unless they are positive. The expiry
                            // argument is passed only when the expiry field has text.
                            DataModel.EntryOrderForm(priceV, if (getMSlPrice() > 0) getMSlPrice() else null, if (getMTpPrice() > 0) getMTpPrice() else null,
                                getMInLotAmount(), comment, mSymbolId, limitType,user.id.toInt(), binding.etExpiry.text.toString())
                        }else{
                            DataModel.EntryOrderForm(priceV, if (getMSlPrice() > 0) getMSlPrice() else null, if (getMTpPrice() > 0) getMTpPrice() else null,
                                getMInLotAmount(), comment, mSymbolId, limitType,user.id.toInt())
                        }
                        multiEntryOrderForm.add(entryOrderForm)
                    }

                }else{
                    var entryOrderForm:DataModel.EntryOrderForm
                    entryOrderForm=if (binding.etExpiry.text.isNotEmpty()){
                        DataModel.EntryOrderForm(priceV, if (getMSlPrice() > 0) getMSlPrice() else null, if (getMTpPrice() > 0) getMTpPrice() else null,
                            getMInLotAmount(), comment, mSymbolId, limitType,AppManager.getInstance().loggedInUserId.toInt(), binding.etExpiry.text.toString())
                    }else{
                        DataModel.EntryOrderForm(priceV, if (getMSlPrice() > 0) getMSlPrice() else null, if (getMTpPrice() > 0) getMTpPrice() else null,
                            getMInLotAmount(), comment, mSymbolId, limitType,AppManager.getInstance().loggedInUserId.toInt())
                    }
                    multiEntryOrderForm.add(entryOrderForm)
                }
                if (multiEntryOrderForm.size>1){
                    showMultiTradeNewEntryAlert(multiEntryOrderForm,v)
                }else{
                    newEntryForm(multiEntryOrderForm,v)
                }
            }
            R.id.bClose -> {
                // The position is read again from the repository by ticket id. A symbol id of 0
                // means mSymbol was never filled, so the position's own script is used.
                position = TradesRepository.getPositionById(mTicketId)
                if(mSymbol.id == 0){
                    mSymbol = position!!.script
                }
                lastPrice = 0.0
                // A long position closes at the bid, a short one at the ask
                when (position?.posType) {
                    1 -> {
                        lastPrice = mSymbol.bidShown
                    }
                    2 -> {
                        lastPrice = mSymbol.askShown
                    }
                }
                val entryForm = DataModel.CloseMarketForm(
                    getMInLotAmount(), lastPrice,
                    comment, mSymbol.serverTime, mTicketId
                )

                showProgressHUD()
                // The flag is set before the request is sent, whether or not the close succeeds.
                AppManager.getInstance().showCloseAlert = true
                TradesRepository.closeMarket(arrayListOf(entryForm), object : RequestCallBack {
                    // A non-empty server message is shown and the screen stays open. An empty
                    // message means success, and the screen closes.
                    override fun onSuccess(message: String) {
                        hideProgressHUD()
                        v?.isEnabled=true
                        if (message.isNotEmpty()) {
                            showResponseAlert(message)
                        } else {
                            // An empty message means the close went through, so the screen closes.
                            finish()
                        }
                    }

                    override fun onFailure(th: Throwable) {
                        hideProgressHUD()
                        v?.isEnabled=true
                        AppManager.getInstance().showError(th, null)
                    }
                })

            }
            R.id.bCloseByHedge -> {
                try {
                    // The amount is read before the cap below is applied.
                    mInLotAmount = getMInLotAmount()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
                // substitute the amount with the hedge amount when it is larger
                mInLotAmount = if (getMInLotAmount() > mHedgeAmount) mHedgeAmount else getMInLotAmount()

                // "" and "N/A" are refused here, before mHedgeTicketID is converted with toLong()
                // below.
                if (mHedgeTicketID.equals("", ignoreCase = true) || (mHedgeTicketID.equals("N/A", ignoreCase = true))){
                    v?.isEnabled=true
                    showErrorDialog(getString(R.string.trade_error_hedge))
                    return
                }

                showProgressHUD()

                DataModel.CloseByHedgeForm(
                    getMInLotAmount(),
                    comment, "",
                    mTicketId, mHedgeTicketID.toLong()
                ).also {
                    TradesRepository.closeByHedge(arrayListOf(it), object : RequestCallBack {
                        override fun onSuccess(message: String) {
                            hideProgressHUD()
                            v?.isEnabled=true
                            if (message.isNotEmpty()) {
                                showResponseAlert(message)
                            } else {
                                finish()

                            }
                        }

                        override fun onFailure(th: Throwable) {
                            hideProgressHUD()
                            v?.isEnabled=true
                            AppManager.getInstance().showError(th, null)
                        }
                    })
                }
            }
            R.id.bModifyMarket -> {
                // A non-empty value that parses to zero counts as unset. A blank field arrives as
                // "0.0" and becomes "". A lone "." is kept as it is, so it is not treated as
                // unset. At least one of SL or TP must be set.
                val sSl = if (sl != "" && sl != "." && UtilsGeneral.doubleOrZero(sl) == 0.0) "" else sl
                val sTp = if (tp != "" && tp != "." && UtilsGeneral.doubleOrZero(tp) == 0.0) "" else tp
                if (sSl == "" && sTp == "") {
                    v?.isEnabled=true
                    showErrorDialog(getString(R.string.do_trade_SLTP))
                    return
                }

                position = TradesRepository.getPositionById(mTicketId)
                try {
                    mInLotAmount = getMInLotAmount()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

                showProgressHUD()
                // The form takes its prices from getMSlPrice()/getMTpPrice(), not from sSl/sTp.
                // Those strings only decide whether the request is allowed. Prices that are not
                // positive are sent as null, and the expiry is added only when the field has text.
                val sltpOrderForm = if (binding.etExpiry.text.isNotEmpty()) {
                    DataModel.SltpOrderForm(
                        if (getMSlPrice() > 0) getMSlPrice() else null,
                        if (getMTpPrice() > 0) getMTpPrice() else null,
                        comment, "", mTicketId,
                        getMInLotAmount(), binding.etExpiry.text.toString())
                } else {
                    DataModel.SltpOrderForm(
                        if (getMSlPrice() > 0) getMSlPrice() else null,
                        if (getMTpPrice() > 0) getMTpPrice() else null,
                        comment, "", mTicketId,
                        getMInLotAmount())
                }
                TradesRepository.createSltp(arrayListOf(sltpOrderForm), object : RequestCallBack {
                    override fun onSuccess(message: String) {
                        hideProgressHUD()
                        v?.isEnabled=true
                        if (message.isNotEmpty()) {
                            showResponseAlert(message)
                        } else {
                            finish()

                        }
                    }

                    override fun onFailure(th: Throwable) {
                        hideProgressHUD()
                        v?.isEnabled=true
                        AppManager.getInstance().showError(th, null)
                    }
                })
            }
            // A plain pending order updates its entry price through updateEntry. A managed order
            // changes only SL/TP through updateSltp.
            R.id.bModifyPending ->

                if (!isManagedOrder) {
                    // Here only an empty price is refused; a price that parses to zero is still
                    // sent.
                    if (atPrice == "") {
                        v?.isEnabled=true
                        showErrorDialog(getString(R.string.do_trade_price))
                        return
                    }
                    val priceV = try {
                        UtilsGeneral.doubleOrZero(atPrice)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        0.0
                    }

                    showProgressHUD()
                    val entryForm = if (binding.etExpiry.text.isNotEmpty()) {
                        DataModel.UpdateEntryForm(
                            if (getMSlPrice() > 0) getMSlPrice() else null,
                            if (getMTpPrice() > 0) getMTpPrice() else null,
                            comment, priceV, getMInLotAmount(), binding.etExpiry.text.toString()
                        )
                    } else {
                        DataModel.UpdateEntryForm(
                            if (getMSlPrice() > 0) getMSlPrice() else null,
                            if (getMTpPrice() > 0) getMTpPrice() else null,
                            comment, priceV, getMInLotAmount()
                        )
                    }
                    // The ticket id is sent as a string.
                    TradesRepository.updateEntry("" + mTicketId, entryForm, object : RequestCallBack {
                        override fun onSuccess(message: String) {
                            hideProgressHUD()
                            v?.isEnabled=true
                            if (message.isNotEmpty()) {
                                showResponseAlert(message)
                            } else {
                                finish()
                            }
                        }

                        override fun onFailure(th: Throwable) {
                            hideProgressHUD()
                            v?.isEnabled=true
                            AppManager.getInstance().showError(th, null)
                        }
                    })
                } else {
                    try {
                        // Unlike bModifyMarket, "." is not excluded here, so it goes through
                        // doubleOrZero.
                        val sSl = if (sl != "" && UtilsGeneral.doubleOrZero(sl) == 0.0) "" else sl
                        val sTp = if (tp != "" && UtilsGeneral.doubleOrZero(tp) == 0.0) "" else tp
                        if (sSl == "" && sTp == "") {
                            v?.isEnabled=true
                            showErrorDialog(getString(R.string.do_trade_SLTP))
                            return
                        }
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                    showProgressHUD()
                    val orderForm = if (binding.etExpiry.text.isNotEmpty()) {
                        DataModel.UpdateSltpForm(
                            if (getMSlPrice() > 0) getMSlPrice() else null, if (getMTpPrice() > 0) getMTpPrice() else null,
                            comment, getMInLotAmount(), mTicketId, binding.etExpiry.text.toString()
                        )
                    } else {
                        DataModel.UpdateSltpForm(
                            if (getMSlPrice() > 0) getMSlPrice() else null, if (getMTpPrice() > 0) getMTpPrice() else null,
                            comment, getMInLotAmount(), mTicketId
                        )
                    }

                    TradesRepository.updateSltp(orderForm, object : RequestCallBack {
                        override fun onSuccess(message: String) {
                            hideProgressHUD()
                            v?.isEnabled=true
                            if (message.isNotEmpty()) {
                                showResponseAlert(message)
                            } else {
                                finish()
                            }
                        }

                        override fun onFailure(th: Throwable) {
                            hideProgressHUD()
                            v?.isEnabled=true
                            AppManager.getInstance().showError(th, null)
                        }
                    })
                }
            // With lot amounts, the policy limits are shown as they are. Otherwise they are
            // multiplied by the contract size; for example, a minimum of 0.01 with contract size
            // 100000 shows 1000. Nothing is shown if the policy is null or mSymbol is not set.
            R.id.bAmountQuestion -> if (currencyPolicy != null && ::mSymbol.isInitialized) {
                val inLot = if (isAtLotAmount()) {
                    AppManager.getInstance().formatAmount(currencyPolicy!!.minimumAmountPerDeal) + "<=Value<=" + AppManager.getInstance().formatAmount(currencyPolicy!!.maximumAmountPerDeal)
                } else {
                    AppManager.getInstance().formatAmount(currencyPolicy!!.minimumAmountPerDeal * mSymbol.contractSize) +
                            "<=Value<=" + AppManager.getInstance().formatAmount(currencyPolicy!!.maximumAmountPerDeal * mSymbol.contractSize)
                }

                showToolTip(v, inLot)
            }

            R.id.bPriceQuestion -> {
                var message: String? = null
                val limitOffsetType: Int
                val stopOffsetType: Int
                if (currencyPolicy == null) {
                    showAlertNoPolicy()
                    return
                }

                limitOffsetType = currencyPolicy!!.limitOffsetTypeId
                stopOffsetType = currencyPolicy!!.stopOffsetTypeId
                if (limitType == LimitType.BUY_LIMIT.value) {
                    // Offsets are in points and are turned into a price step by dividing by
                    // 10^decimalDigits. With limitOffset 20, decimalDigits "5" and askWithSpread
                    // 1.10000, the step is 0.0002 and the tooltip reads "Value < 1.09980". The
                    // offset type comes from currencyPolicy, but the offset amounts come from
                    // mSymbol.currencyPolicy, so both must be non-null here.
                    message = "Value < " + mSymbol.formatPrice(mSymbol.askWithSpread - mSymbol.currencyPolicy!!.limitOffset / 10.toDouble().pow(UtilsGeneral.doubleOrZero(mSymbol.decimalDigits)))
                    // Offset type 2 measures from mSymbol.low instead of the quoted price, and
                    // this replaces the message built on the line above.
                    if (limitOffsetType == 2) message = "Value < " + mSymbol.formatPrice(mSymbol.low - mSymbol.currencyPolicy!!.limitOffset / 10.toDouble().pow(UtilsGeneral.doubleOrZero(mSymbol.decimalDigits)))
                } else if (limitType == LimitType.BUY_STOP.value) {
                    message = "Value > " + mSymbol.formatPrice(mSymbol.askWithSpread + mSymbol.currencyPolicy!!.stopOffset / 10.toDouble().pow(UtilsGeneral.doubleOrZero(mSymbol.decimalDigits)))
                    if (stopOffsetType == 2) message = "Value > " + mSymbol.formatPrice(mSymbol.high + mSymbol.currencyPolicy!!.stopOffset / 10.toDouble().pow(UtilsGeneral.doubleOrZero(mSymbol.decimalDigits)))
                } else if (limitType == LimitType.SELL_LIMIT.value) {
                    message = "Value > " + mSymbol.formatPrice(mSymbol.bidWithSpread + mSymbol.currencyPolicy!!.limitOffset / 10.toDouble().pow(UtilsGeneral.doubleOrZero(mSymbol.decimalDigits)))
                    if (limitOffsetType == 2) message = "Value > " + mSymbol.formatPrice(mSymbol.high + mSymbol.currencyPolicy!!.limitOffset / 10.toDouble().pow(UtilsGeneral.doubleOrZero(mSymbol.decimalDigits)))
                } else if (limitType == LimitType.SELL_STOP.value) {
                    message = "Value < " + mSymbol.formatPrice(mSymbol.bidWithSpread - mSymbol.currencyPolicy!!.stopOffset / 10.toDouble().pow(UtilsGeneral.doubleOrZero(mSymbol.decimalDigits)))
                    if (stopOffsetType == 2) message = "Value < " + mSymbol.formatPrice(mSymbol.low - mSymbol.currencyPolicy!!.stopOffset / 10.toDouble().pow(UtilsGeneral.doubleOrZero(mSymbol.decimalDigits)))
                }
                showToolTip(v, message)
            }
            R.id.bSLQuestion -> {
                // Without a policy there are no offsets to show, so the no-policy alert is shown
                // instead.
                if (currencyPolicy == null) {
                    showAlertNoPolicy()
                    return
                }
                val stopOffsetType: Int
                var stopOffset_sl: String? = null
                stopOffsetType = currencyPolicy!!.stopOffsetTypeId
                // For a new or updated entry order, the SL bound is measured from the entered
                // at-price. Limit types 1 and 2 need the SL below it, and types 3 and 4 need it
                // above. With no usable price, only generic text is shown; in market state it
                // covers both sides.
                when (mActionType) {
                    ActionType.NEW_TRADE,
                    ActionType.UPDATE_ENTRY -> if (binding.etAtPrice.text.toString().isNotEmpty() && !binding.etAtPrice.text.toString().equals(".", ignoreCase = true)) {
                        mAtPrice = UtilsGeneral.doubleOrZero(binding.etAtPrice.text.toString())
                        when (limitType) {
                            1, 2 -> {
                                stopOffset_sl = "Value < " + mSymbol.formatPrice(mAtPrice - mSymbol.currencyPolicy!!.stopOffset / 10.toDouble().pow(UtilsGeneral.doubleOrZero(mSymbol.decimalDigits)))
                            }
                            3, 4 -> {
                                stopOffset_sl = "Value > " + mSymbol.formatPrice(mAtPrice + mSymbol.currencyPolicy!!.stopOffset / 10.toDouble().pow(UtilsGeneral.doubleOrZero(mSymbol.decimalDigits)))
                            }
                        }
                    } else {
                        if (mMarketState) {
                            // This text covers both sides because in market state no single side
                            // is chosen yet.
                            stopOffset_sl = String.format(Locale.US, "Buy: value < price\nSell: value > price")
                        } else {
                            if (limitType == 1 || limitType == 2) {
                                stopOffset_sl = String.format(Locale.US, "Value < " + "Price")
                            } else if (limitType == 3 || limitType == 4) {
                                stopOffset_sl = String.format(Locale.US, "Value > " + "Price")
                            }
                        }
                    }
                    // For an open position, type 1 is bounded from the bid and type 2 from the
                    // ask. Offset type 2 uses low or high instead.
                    ActionType.MANAGE_POSITION, ActionType.UPDATE_SLTP -> if (mBuySellType == 1) {
                        stopOffset_sl = "Value < " + mSymbol.formatPrice(mSymbol.bidWithSpread - mSymbol.currencyPolicy!!.stopOffset / 10.toDouble().pow(UtilsGeneral.doubleOrZero(mSymbol.decimalDigits)))
                        if (stopOffsetType == 2) stopOffset_sl = "Value < " + mSymbol.formatPrice(mSymbol.low - mSymbol.currencyPolicy!!.stopOffset / 10.toDouble().pow(UtilsGeneral.doubleOrZero(mSymbol.decimalDigits)))
                    } else if (mBuySellType == 2) {
                        stopOffset_sl = "Value > " + mSymbol.formatPrice(mSymbol.askWithSpread + mSymbol.currencyPolicy!!.stopOffset / 10.toDouble().pow(UtilsGeneral.doubleOrZero(mSymbol.decimalDigits)))
                        if (stopOffsetType == 2) stopOffset_sl = "Value > " + mSymbol.formatPrice(mSymbol.high + mSymbol.currencyPolicy!!.stopOffset / 10.toDouble().pow(UtilsGeneral.doubleOrZero(mSymbol.decimalDigits)))
                    }
                    else -> {}
                }

                showToolTip(v, stopOffset_sl)

            }

            R.id.bTPQuestion -> {
                // The keyboard is closed and the TP field loses focus before the tooltip is
                // anchored.
                hideKeyboard()
                binding.etTp.clearFocus()
                if (currencyPolicy == null) {
                    showAlertNoPolicy()
                    return
                }
                val limitOffsetType: Int
                var limitOffset_tp: String? = null
                limitOffsetType = currencyPolicy!!.limitOffsetTypeId
                when (mActionType) {
                    ActionType.NEW_TRADE,
                    ActionType.UPDATE_ENTRY -> if (binding.etAtPrice.text.toString().isNotEmpty() && !binding.etAtPrice.text.toString().equals(".", ignoreCase = true)) {
                        mAtPrice = UtilsGeneral.doubleOrZero(binding.etAtPrice.text.toString())
                        when (limitType) {
                            1, 2 -> {
                                limitOffset_tp = "Value > " + mSymbol.formatPrice(mAtPrice + mSymbol.currencyPolicy!!.limitOffset / 10.toDouble().pow(UtilsGeneral.doubleOrZero(mSymbol.decimalDigits)))
                            }
                            3, 4 -> {
                                limitOffset_tp = "Value < " + mSymbol.formatPrice(mAtPrice - mSymbol.currencyPolicy!!.limitOffset / 10.toDouble().pow(UtilsGeneral.doubleOrZero(mSymbol.decimalDigits)))
                            }
                        }
                    } else {
                        if (mMarketState) {
                            limitOffset_tp = String.format(Locale.US, "Buy: value > price\nSell: value < price")
                        } else {
                            if (limitType == 1 || limitType == 2) {
                                limitOffset_tp = String.format(Locale.US, "Value > " + "Price")
                            } else if (limitType == 3 || limitType == 4) {
                                limitOffset_tp = String.format(Locale.US, "Value < " + "Price")
                            }
                        }
                    }
                    // For a position, type 1 TP must be above bid plus offset and type 2 TP below
                    // ask minus offset. Offset type 2 uses high or low instead.
                    ActionType.MANAGE_POSITION, ActionType.UPDATE_SLTP -> if (mBuySellType == 1) {
                        limitOffset_tp = "Value > " + mSymbol.formatPrice(mSymbol.bidWithSpread + mSymbol.currencyPolicy!!.limitOffset / 10.toDouble().pow(UtilsGeneral.doubleOrZero(mSymbol.decimalDigits)))
                        if (limitOffsetType == 2) limitOffset_tp = "Value > " + mSymbol.formatPrice(mSymbol.high + mSymbol.currencyPolicy!!.limitOffset / 10.toDouble().pow(UtilsGeneral.doubleOrZero(mSymbol.decimalDigits)))
                    } else if (mBuySellType == 2) {
                        limitOffset_tp = "Value < " + mSymbol.formatPrice(mSymbol.askWithSpread - mSymbol.currencyPolicy!!.limitOffset / 10.toDouble().pow(UtilsGeneral.doubleOrZero(mSymbol.decimalDigits)))
                        if (limitOffsetType == 2) limitOffset_tp = "Value < " + mSymbol.formatPrice(mSymbol.low - mSymbol.currencyPolicy!!.limitOffset / 10.toDouble().pow(UtilsGeneral.doubleOrZero(mSymbol.decimalDigits)))
                    }
                    else -> {}
                }
                showToolTip(v, limitOffset_tp)

            }
            // Tapping the counter opens the same account list as the add button.
            R.id.tv_listCounter -> {
                binding.bAddUser.performClick()
            }
            R.id.bAddUser -> showAccountList()
            R.id.et_expiry -> showDatePicker()
            R.id.bExpiryDate ->
            {
                // Clearing the expiry re-runs the price check, so its result reflects an order
                // with no expiry.
                binding.etExpiry.setText("")
                checkPriceValid()
            }

            // This only explains the toggle; it changes no state.
            R.id.bSlTpTypeSelection -> {
                showToolTip(binding.bSlTpTypeSelection,
                    getString(R.string.this_toggle_to_switch_between_price_or_value_when_placing_sl_tp_orders))
            }
        }
    }
}
