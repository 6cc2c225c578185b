/*
 * Drives one trade screen that opens market trades, places or edits pending entry orders, sets
 * stop-loss and take-profit on positions, and closes positions outright or against an opposite
 * ticket. onCreate reads the launch extras and wires the listeners, and onResume subscribes to
 * JedisClient quotes and lays the screen out for the action type. Text watchers keep mInLotAmount,
 * mSlPrice and mTpPrice in step with the fields, and checkAmountValid and checkPriceValid enable
 * or grey out the buttons after each change. onClick turns that state into DataModel forms, one
 * per selected account, and sends them through TradesRepository or a confirmation dialog.
 */
package com.lanredor.arktrader.view

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.JedisClient
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.global.ActionType
import com.lanredor.arktrader.data.global.AppConfig
import com.lanredor.arktrader.data.global.ChangeStatus
import com.lanredor.arktrader.data.global.LimitType
import com.lanredor.arktrader.data.model.CurrencyPolicy
import com.lanredor.arktrader.data.model.DataModel
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.data.model.Trade
import com.lanredor.arktrader.data.model.User
import com.lanredor.arktrader.data.repository.AmountUnitRepository
import com.lanredor.arktrader.data.repository.CurrencyPolicyRepository
import com.lanredor.arktrader.data.repository.FSRepository
import com.lanredor.arktrader.data.repository.PublicSettingRepository
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.data.repository.SymbolsRepository
import com.lanredor.arktrader.data.repository.TradesRepository
import com.lanredor.arktrader.data.repository.UnPwRepository
import com.lanredor.arktrader.data.repository.UserRepository
import com.lanredor.arktrader.databinding.ActivityDoTradeBinding
import com.lanredor.arktrader.utils.UtilsGeneral
import com.lanredor.arktrader.utils.UtilsGeneral.Companion.doubleOrZero
import com.lanredor.arktrader.utils.UtilsGeneral.Companion.firebaseRecordException
import com.lanredor.arktrader.view.fragment.UserListDialogFragment
import com.lanredor.arktrader.view.viewmodel.DoTradeViewModel
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Observable
import java.util.Observer
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * One object takes three kinds of callbacks: update() receives quote pushes from JedisClient while
 * the screen is resumed, onCheckedChanged receives the four radio groups, and onClick receives
 * every button and the expiry field. Because all of them run against the same fields (mSymbol,
 * currencyPolicy, the amount and SL/TP prices), a change made by one handler is seen by the next
 * validation pass whichever handler triggered it.
 */
class DoTradeActivity : BaseActivity(), Observer, RadioGroup.OnCheckedChangeListener,
    View.OnClickListener {
    /**
     * Set in onCreate. update() checks isInitialized before touching it, because the observer
     * callback only needs the binding to write the free-margin label.
     */
    lateinit var binding: ActivityDoTradeBinding

    /**
     * Obtained in onCreate. It holds the selected-accounts LiveData and does the per-tick stepping
     * of the fields for the long-press timers.
     */
    lateinit var viewModel: DoTradeViewModel

    /**
     * Scratch value for the entry price parsed from etAtPrice. checkPriceValid and the SL/TP
     * tooltip branches write it just before using it as the base for the offset comparisons.
     */
    private var mAtPrice: Double = 0.toDouble()

    /**
     * Open price of the pending or SL/TP order being edited, taken from the "OpenPrice" extra by
     * fillPending and fillManage. setEstimateSlValues uses it as the estimate base for
     * UPDATE_ENTRY and UPDATE_SLTP.
     */
    private var orderOpenPrice:Double = 0.0
    /**
     * Stop-loss and take-profit prices put into new market forms. onClick overwrites them only
     * when the matching field has text, so they persist across clicks in the same activity.
     */
    private var orderSLPrice:Double = 0.0
    private var orderTPPrice:Double = 0.0

    /**
     * Price sent with a market order or a close request. onClick resets it to 0.0 and then copies
     * askShown or bidShown according to the side.
     */
    private var lastPrice: Double = 0.toDouble()
    /**
     * Position open price from the "posPrice" extra. It is the SL estimate base when managing an
     * existing position.
     */
    private var posPrice: Double = 0.toDouble()

    // Non-finite amounts read as 0.0; otherwise trailing zeros are stripped
    private var mInLotAmount: Double = 0.toDouble()
        get() {
            // The same finite check guards every read, so an amount that became Infinity or NaN
            // through a division reaches forms and formulas as 0.0 and not as a non-finite number.
            return if (!field.isInfinite() && !field.isNaN() && !field.isNaN()) {
                // Going through toString() gives the BigDecimal the double's short decimal text,
                // for example 0.5 rather than a long binary expansion, before the trailing zeros
                // are stripped.
                BigDecimal(field.toString()).stripTrailingZeros().toDouble()
            } else {
                0.0
            }
        }
    /**
     * Mirrors the amount-unit toggle: set true when the quantity radio is checked and false when
     * lots are checked, in onCheckedChanged.
     */
    private var isAtQuantitySelected: Boolean = false
    /**
     * Chosen from the "ActionType" extra. It selects the layout in onResume, the limit used by
     * checkAmountValid, the rules in checkPriceValid, the estimate bases and the IME action of the
     * comment field.
     */
    private var mActionType = ActionType.NEW_TRADE
    /**
     * Ticket picked in the close-by-hedge spinner, kept as text. "N/A" or an empty string mean no
     * ticket: checkAmountValid then fails and the hedge click shows an error instead of sending.
     */
    private var mHedgeTicketID: String = "0"
    /**
     * Amount parsed from the chosen spinner entry. The hedge click caps mInLotAmount at this value
     * before building the form.
     */
    private var mHedgeAmount: Double = 0.toDouble()

    /**
     * Starts from the "SymbolId" extra, whose default applies only when the extra is absent.
     * setScriptAndPolicy replaces it with the id of the symbol resolved by name.
     */
    private var mSymbolId: Int = 0

    /**
     * Assigned in onCreate only when extras exist, and again by setScriptAndPolicy. The helpers
     * that may run before that point check isInitialized first.
     */
    private lateinit var mSymbol: Symbol

    // Non-finite prices read as 0.0; otherwise trailing zeros are stripped
    private var mSlPrice: Double = 0.toDouble()
        get() {
            // The stop-loss is always stored as a price, even in value mode, because setSlPrices
            // converts a value into a price before storing it.
            return if (!field.isInfinite() && !field.isNaN() && !field.isNaN()) {
                BigDecimal(field.toString()).stripTrailingZeros().toDouble()
            } else {
                0.0
            }
        }

    /**
     * Holds the take-profit as a price in either input mode, because setTPPrices converts value
     * input first. It is read through the same finite check as the amount and the stop-loss, so a
     * conversion that divided by zero reads back as 0.0.
     */
    private var mTpPrice: Double = 0.toDouble()
        get() {
            return if (!field.isInfinite() && !field.isNaN() && !field.isNaN()) {
                BigDecimal(field.toString()).stripTrailingZeros().toDouble()
            } else {
                0.0
            }
        }

    /**
     * From the "BuySell" extra, defaulting to 1. fetchIsBuy and the SL/TP rules treat 1 as the buy
     * side and 2 as the sell side. In UPDATE_ENTRY the same extra is compared with LimitType
     * values, and the estimate code maps 1 or 2 to the buy estimate and 3 or 4 to the sell
     * estimate.
     */
    private var mBuySellType: Int = 0

    /**
     * Last estimates computed by setEstimateSlValues for each side. In price mode they hold the
     * profit/loss value of the entered SL, and in value mode the converted price.
     * getEstimatedSLValue reads them when the SL/TP toggle switches to value mode.
     */
    private var estimatedSlForBuy: Double = 0.toDouble()
    private var estimatedTpForBuy: Double = 0.toDouble()

    /**
     * Sell-side counterparts, computed from the bid-side base price.
     */
    private var estimatedSlForSell: Double = 0.toDouble()
    private var estimatedTpForSell: Double = 0.toDouble()

    private var mTradeType: Int = 0

    /**
     * True for market mode and false after the pending radio is chosen. It decides whether
     * estimates use the live quote or the entered price, whether fetchIsBuy can return false, and
     * which tooltip text is shown when no price is entered.
     */
    private var mMarketState: Boolean = true
    /**
     * From the "TicketId" extra, defaulting to 1. fillPending and fillManage replace it with the
     * "OrderId" extra. It identifies the position or order in lookups and in the close, modify and
     * update requests.
     */
    private var mTicketId: Long = 0

    /**
     * Null means the symbol has no policy: checkAmountValid, checkPriceValid, focusEditText and
     * the tooltips then show the no-policy toast and stop, and setupLongPressActions installs no
     * timers.
     */
    private var currencyPolicy: CurrencyPolicy? = null
    /**
     * Loaded by fillMarket and again on close and modify clicks. setCloseBtnTitle reads it to
     * build the close button label.
     */
    private var position: Trade? = null
    /**
     * Set by showAlertNoPolicy after the first toast, so the no-policy message appears at most
     * once per activity instance however often validation runs.
     */
    private var isToastShowed: Boolean = false
    /**
     * From the "IsManagedOrder" extra, and forced true for MANAGE_POSITION. It skips the
     * entry-price check, requires at least one of SL/TP, and routes bModifyPending to updateSltp
     * instead of updateEntry.
     */
    private var isManagedOrder: Boolean = false
    /**
     * Text of the expiry field. The date picker writes "yyyy-MM-dd" and onTimeSelected then
     * appends " HH:mm". checkExpiryValid refreshes it from the field.
     */
    private var expiryDate: String = ""

    /**
     * Rebuilt on every buy, sell or place click with one form per selected account, then handed to
     * the confirmation dialog or sent directly.
     */
    private var multiNewMarketForm: ArrayList<DataModel.MarketForm> = arrayListOf()
    private var multiEntryOrderForm: ArrayList<DataModel.EntryOrderForm> = arrayListOf()
    /**
     * onCreate clears the isSelected flag on every User here and sets it only on the logged-in
     * account, so the initial selection never carries over from a previous screen.
     */
    private val userlist: ArrayList<User> = UserRepository.accounts
    /**
     * Starts as the logged-in account only. The selectedAccounts observer replaces it whenever the
     * view model publishes a new list.
     */
    private var selectedList: ArrayList<User> = ArrayList()
    /**
     * Preference key that includes the current server name, so the price/value choice for SL/TP is
     * remembered separately for each server.
     */
    private val strDoTradeAtPrice = "doTradeAtPrice" + AppManager.instance.currentServerName
    /**
     * Read once when the activity is constructed, defaulting to price mode. Later pushes in
     * onCheckedChanged update the preference but not this value. fetchAndSetAmountSltpType applies
     * it in every onResume.
     */
    private val isDoTradeAtPriceSelected:Boolean =
        ATraderApp.prefs.pull<Boolean>(strDoTradeAtPrice,true)

    /**
     * Lot-or-quantity preference, read once at construction and defaulting to lots. Its key does
     * not depend on the server.
     */
    private val isLotSelectedNew:Boolean =
        ATraderApp.prefs.pull<Boolean>("doTradeAtLotNew",true)

    override fun onCreate(savedInstanceState: Bundle?) {
        // setActivityModes runs before super.onCreate. Layout and inflation follow, and all
        // action-specific visibility is left to onResume.
        AppConfig.setActivityModes(this)
        super.onCreate(savedInstanceState)
        binding = ActivityDoTradeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProviders.of(this).get(DoTradeViewModel::class.java)

        // Without extras, mSymbol stays uninitialized, currencyPolicy stays null and
        // setupScriptField is never called, so the screen relies on the isInitialized and null
        // guards in the helpers.
        if (intent.extras != null) {
            mActionType = ActionType.from(intent.getIntExtra("ActionType", 0))
            mInLotAmount = intent.getDoubleExtra("Amount", 0.0)
            mSymbolId = intent.getIntExtra("SymbolId", 2)
            posPrice = intent.getDoubleExtra("posPrice", 0.0)
            mTradeType = intent.getIntExtra("TradeType", 0)
            mBuySellType = intent.getIntExtra("BuySell", 1)
            mTicketId = intent.getLongExtra("TicketId", 1L)
            isManagedOrder = intent.getBooleanExtra("IsManagedOrder", false)
            // The passed name is shown first, but setupScriptField overwrites it with the matching
            // entry of the sorted symbol list, or with the first entry when there is no match.
            binding.atvSymbol.setText(intent.getStringExtra("SymbolName"))

            // An unknown id yields an empty Symbol(), so the helpers always find mSymbol
            // initialized on this path.
            mSymbol = SymbolsRepository.getSymbolById((mSymbolId)) ?: Symbol()
            currencyPolicy = CurrencyPolicyRepository.getCurrencyPolicyById(mSymbolId)

            // setupScriptField calls setScriptAndPolicy, which looks the symbol up again by the
            // displayed name, so mSymbol, mSymbolId and currencyPolicy can end up different from
            // the id-based lookup just above.
            setupScriptField()
        }

        // The same activity is the listener for all four groups. onCheckedChanged tells them apart
        // by group id, and onClick tells the buttons apart by view id.
        binding.rgAmountType.setOnCheckedChangeListener(this)
        binding.rgSlTpType.setOnCheckedChangeListener(this)

        binding.rgTradeType.setOnCheckedChangeListener(this)
        binding.rgOrderType.setOnCheckedChangeListener(this)

        binding.bBuy.setOnClickListener(this)
        binding.bSell.setOnClickListener(this)
        binding.bClose.setOnClickListener(this)
        binding.bCloseByHedge.setOnClickListener(this)
        binding.bPlace.setOnClickListener(this)

        binding.bAmountAdd.setOnClickListener(this)
        binding.bAmountMinus.setOnClickListener(this)

        binding.bPriceAdd.setOnClickListener(this)
        binding.bPriceMinus.setOnClickListener(this)

        binding.bSLAdd.setOnClickListener(this)
        binding.bSLMinus.setOnClickListener(this)

        binding.bTPAdd.setOnClickListener(this)
        binding.bTPMinus.setOnClickListener(this)

        binding.bAddUser.setOnClickListener(this)
        binding.tvListCounter.setOnClickListener(this)

        binding.bSlTpTypeSelection.setOnClickListener(this)

        // Only the logged-in account starts out selected
        selectedList.clear()
        userlist.forEach {
            it.isSelected = false
        }
        userlist.find { it.id == AppManager.getInstance().loggedInUserId }?.run {
            this.isSelected = true
        }
        selectedList = ArrayList(userlist.filter {
            it.isSelected
        })
        // Seeds the view model with the single logged-in account. The observer registered at the
        // end of onCreate echoes it back into selectedList and the counter label.
        viewModel.setSelectedAccounts(selectedList)

        // The account picker appears only for new trades and only when there is more than one
        // account to choose from.
        if(userlist.size>1 && mActionType == ActionType.NEW_TRADE){
            binding.clAddAccounts.visibility =  View.VISIBLE
        }else{
            binding.clAddAccounts.visibility =  View.GONE
        }

        binding.spTicketSelect.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Entries carry the ticket id after ":" and the amount after "," inside the parentheses
                val item = parent?.getItemAtPosition(position).toString()
                // The "N/A" test ignores case, matching the literal first entry that setSpinner
                // adds.
                if(item.equals("N/A",true) || item.equals("",true)){
                    // "N/A" or an empty entry picks no ticket, so the amount stays as it is.
                    mHedgeTicketID = item
                    checkAmountValid()
                    return
                }else{
                    // Worked example with the setSpinner format "Ticket#: 42 (SELL, 1.5)": the
                    // text after ": " up to "(" trims to "42", and the text after ", " up to ")"
                    // gives 1.5 for mHedgeAmount.
                    mHedgeTicketID = item.substring(item.indexOf(":")+2,item.indexOf("(")).trim()
                    mHedgeAmount = UtilsGeneral.doubleOrZero(item.substring(item.indexOf(",")+2,item.indexOf(")")).trim())
                }

                // By now the item is a ticket entry, because the earlier branch returned for "N/A"
                // and for empty text.
                if(!item.equals("N/A",true) && !item.equals("",true)) {
                    Toast.makeText(ATraderApp.currentActivity(), "Selected: $item", Toast.LENGTH_LONG)
                        .show()
                }
                var factor = AmountUnitRepository.getAmountUnitFactor(mSymbol.amountUnitId)!!
                // A zero factor is treated as 1 so the division below cannot produce Infinity.
                if (factor == 0.0) factor = 1.0
                // Uses the smaller of the position's amount and the hedge amount, converted to
                // display units. With a position amount of 5000, a hedge of 2000 and a factor of
                // 1000, this sets 2.0.
                var amount = minOf(intent.getDoubleExtra("Amount", 0.0), mHedgeAmount) / factor
                // setAmountValue writes the text, and the etAmount watcher then recomputes
                // mInLotAmount from it.
                setAmountValue(amount)
                checkAmountValid()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        binding.bModifyMarket.setOnClickListener(this)
        binding.bModifyPending.setOnClickListener(this)

        binding.bAmountQuestion.setOnClickListener(this)
        binding.bSLQuestion.setOnClickListener(this)
        binding.bTPQuestion.setOnClickListener(this)
        binding.bPriceQuestion.setOnClickListener(this)
        binding.bExpiryDate.setOnClickListener(this)
        binding.etExpiry.setOnClickListener(this)
        binding.etExpiry.isFocusable = false
        binding.etExpiry.isFocusableInTouchMode = false
        binding.etExpiry.inputType = 0

        // Every edit of the amount recomputes the lot amount first, then the estimate label, the
        // button state, the close title and the margins. The order matters because the later steps
        // read mInLotAmount.
        binding.etAmount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                setAtLotAmount()
                setEstAmountText()
                checkAmountValid()
                if (mActionType == ActionType.CLOSE_POSITION) {
                    setCloseBtnTitle()
                }
                setupRequiredMargin()
                // Converting an SL or TP value to a price depends on the lot amount, so a changed
                // amount recomputes the stored prices and their estimates whenever those fields
                // hold text.
                if (binding.etSl.text.toString().isNotEmpty()) {
                    setSlPrices()
                    setTPPrices()
                    setEstimateSlValues()
                    checkPriceValid()
                }
                if (binding.etTp.text.toString().isNotEmpty()) {
                    setSlPrices()
                    setTPPrices()
                    setEstimateTpValues()
                    checkPriceValid()
                }
            }
        })

        // The entry price is both the base of the pending-order rules and the base of the SL/TP
        // estimates for pending orders, so all of them are refreshed on each edit.
        binding.etAtPrice.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                checkPriceValid()
                setEstimateSlValues()
                setEstimateTpValues()
            }

            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        // Convert the text into mSlPrice first, so that the estimate and the validation read the
        // new price.
        binding.etSl.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                setSlPrices()
                setEstimateSlValues()
                checkPriceValid()
            }

            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        // Same sequence for the take-profit: store the price, refresh its estimate, then validate.
        binding.etTp.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                setTPPrices()
                setEstimateTpValues()
                checkPriceValid()
            }

            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        // Gives the four numeric fields the focus behaviour that fills in defaults, and turns off
        // keyboard suggestions.
        registerEditText(binding.etAmount)
        registerEditText(binding.etAtPrice)
        registerEditText(binding.etSl)
        registerEditText(binding.etTp)

        // selectedList is what onClick iterates when building forms, so this observer decides
        // which accounts receive orders. The counter shows the list size.
        viewModel.selectedAccounts.observe(this, androidx.lifecycle.Observer {
            selectedList = it
            binding.tvListCounter.text = it.size.toString()
        })
    }

    /**
     * Applies the saved amount and SL/TP modes in onResume. When the server hides the toggles,
     * lots and price mode are forced. Checking a radio that was not already checked fires
     * onCheckedChanged, so the amount text is converted and the preference is pushed again.
     */
    private fun fetchAndSetAmountSltpType() {
        if (ServersRepository.currentServer.hideValueToggles) {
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

    /**
     * Stores the stop-loss as a price. In value mode the value is turned into a price from the
     * current quote, for example: buy, ask 1.2000, value -50, 1 lot, contract size 100000, direct
     * calculation and base reference currency gives 1.2000 + (-50 / 100000) = 1.1995.
     */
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
            // The stop-loss conversion starts from the ask for a buy and from the bid for a sell.
            // The take-profit conversion below uses the opposite quotes.
            val startingPr = if (isBuy) mSymbol.askWithSpread else mSymbol.bidWithSpread
            mSlPrice = reverseCalculateSLTPPrice(
                isBuy,
                startingPr,
                UtilsGeneral.doubleOrZero(binding.etSl.text.toString())
            )
        } else {
            // With no symbol yet there is nothing to convert against, so the text is stored as a
            // price.
            mSlPrice = UtilsGeneral.doubleOrZero(binding.etSl.text.toString())
        }
    }

    /**
     * Take-profit counterpart of setSlPrices, using the same reverse calculation with the starting
     * quote swapped.
     */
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
            // A buy take-profit starts from the bid and a sell take-profit from the ask.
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

    /**
     * Turns the amount field into lots. In lot mode the text is used as entered. In quantity mode
     * it is divided by the contract size, for example 50000 / 100000 = 0.5 lots. A contract size
     * of 0 gives Infinity, which the getter reads back as 0.0.
     */
    private fun setAtLotAmount() {
        val isAtLot = if (isAtLotAmount()) {
            true
        } else {
            false
        }

        if (isAtLot) {
            mInLotAmount = UtilsGeneral.doubleOrZero(binding.etAmount.text.toString())
        } else {
            val symbol = mSymbol
            // Only this quantity branch maps values at or below zero to 0.0.
            this.mInLotAmount = UtilsGeneral.doubleOrZero(binding.etAmount.text.toString())
                .let { doubleAmnt -> if (doubleAmnt <= 0) 0.0 else doubleAmnt / symbol.contractSize }
        }
    }

    override fun onResume() {
        super.onResume()
        // Subscribed here and removed in onPause, so quote pushes reach update() only while the
        // screen is in the foreground.
        JedisClient.addObserver(this)

        currencyPolicy?.let { currencyPolicy ->
            var amount = ATraderApp.prefs.pull("oneClickDefaultAmount", 0.0)

            // A stored default of 0.0 means none has been set, so the policy minimum is used
            // instead.
            if (amount == 0.0) {
                amount = currencyPolicy.minimumAmountPerDeal
            }

            Log.e("etAmount.setText", "onCreate:  minimumAmountPerDeal $amount")

            Log.e(
                "etAmount.setText",
                "onCreate:  currencyPolicy?.minimumAmountPerDeal ${currencyPolicy.minimumAmountPerDeal}"
            )

            // Physical accounts start with an empty amount, because setAmountValue writes a
            // formatted 0 for any value not above zero.
            if (AppManager.getInstance().currentUser().isPhysical) {
                setAmountValue(0.0)
            } else {
                setAmountValue(amount)
            }

            val symbolPolicy = mSymbol.currencyPolicy
            // A symbol without a policy counts as allowing both sides here. The buy controls are
            // hidden when either the symbol flag or the policy flag is false.
            val buyOnly = symbolPolicy?.buyOnly ?: true
            val sellOnly = symbolPolicy?.sellOnly ?: true

            if (!mSymbol.buyOnly || !buyOnly) {
                binding.bBuy.visibility = View.GONE
                binding.rBuyStop.visibility = View.GONE
                binding.rBuyLimit.visibility = View.GONE

                // With the buy radios hidden, a sell limit is preselected. Checking it fires
                // checkBuySellOnly through the order-type listener.
                binding.rSellLimit.isChecked = true
            }

            if (!mSymbol.sellOnly || !sellOnly) {
                binding.bSell.visibility = View.GONE
                binding.rSellStop.visibility = View.GONE
                binding.rSellLimit.visibility = View.GONE
            }
        }

        // The stop order types are hidden only when the server preference asks for it and there is
        // no open position on this symbol.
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

        // Either the server setting or a physical account relabels the quote captions as sell and
        // buy.
        if (ServersRepository.currentServer.commissionAsPremium) {
            binding.tvBid.text = getString(R.string.sell)
            binding.tvAsk.text = getString(R.string.buy)
        }

        if (AppManager.getInstance().currentUser().isPhysical) {
            binding.tvBid.text = getString(R.string.sell)
            binding.tvAsk.text = getString(R.string.buy)
        }

        // For physical accounts selling needs an existing net buy deal on the symbol;
        // getMaxSellAmount returns an empty string when there is none.
        if (AppManager.getInstance().currentUser().isPhysical) {
            val maxAmount = getMaxSellAmount(mSymbol)
            if (maxAmount.isEmpty()) {
                binding.bSell.visibility = View.GONE
                binding.rSellStop.visibility = View.GONE
                binding.rSellLimit.visibility = View.GONE
            }
        }

        // A base layout is set first and each action type then adjusts it, so a layout change
        // belongs in the branch for its action type.
        binding.llBuySell.visibility = View.VISIBLE
        binding.llAttention.visibility = View.VISIBLE

        binding.clPrice.visibility = View.GONE

        visibleHideValueToggles()
        visibleSltp(false)

        binding.clExpiry.visibility = View.GONE
        binding.llPlace.visibility = View.GONE

        // CLOSE_BY_HEDGE has no branch of its own and falls to else, so fillMarket handles it
        // together with close and manage.
        when (mActionType) {
            ActionType.NEW_TRADE -> {
                // New trades start in market mode. The order-type group appears only after the
                // pending radio is chosen.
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

            // fillManage loads the ticket as an SL/TP order by "OrderId".
            ActionType.UPDATE_SLTP -> fillManage()

            else -> fillMarket()
        }

        // Repaints the quotes and reruns validation and estimates with the symbol and policy
        // resolved so far.
        setContent()

        // Tapping anywhere on the root dismisses the comment layout.
        binding.root.setOnClickListener {
            binding.layoutComment.visibility = View.GONE
        }

        setEditTextImeOptions()

        setPhysicalStyle()
        setupLongPressActions()
        setupRequiredMargin()
        // Runs last, so any radio it changes triggers conversions on fields that the fill methods
        // above have already populated.
        fetchAndSetAmountSltpType()
    }

    /**
     * Builds the symbol autocomplete from the symbols with currencyTypeId 1, sorted by name,
     * selects the initial entry and resolves mSymbol and currencyPolicy from it. The field is
     * locked for every action except a new trade.
     */
    private fun setupScriptField() {
        val activity = this
        binding.atvSymbol.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (!activity.isFinishing) {
                    // showDropDown is posted through lifecycleScope, so it runs on the main thread
                    // and is dropped once the activity is destroyed.
                    lifecycleScope.launch {
                        if (hasFocus) activity.binding.atvSymbol.showDropDown()
                    }
                }
            }

        val tempData: List<Symbol> = SymbolsRepository.symbolsList

        val filteredList = tempData.filter { element -> element.currencyTypeId == 1 }

        val array: ArrayList<String> = ArrayList()
        for (symbol in filteredList)
            array.add(symbol.name)
        // Plain string order, so names sort case-sensitively.
        array.sortBy {
            it
        }

        val adapter: ArrayAdapter<String> = ArrayAdapter<String>(
            this,
            android.R.layout.simple_list_item_1,
            array
        )

        binding.atvSymbol.setAdapter(adapter)

        // An id of 0, or a symbol name missing from the list, falls back to the first sorted name.
        if (mSymbolId == 0) {
            binding.atvSymbol.setText(array[0])
        } else {
            val index = array.indexOf(mSymbol.name)
            if (index < 0) binding.atvSymbol.setText(array[0])
            else binding.atvSymbol.setText(array[index])
        }

        // mSymbol and currencyPolicy are resolved from the name actually shown, which can differ
        // from the id passed in the extras.
        setScriptAndPolicy(binding.atvSymbol.text.toString())

        binding.atvSymbol.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                activity.setScriptAndPolicy(activity.binding.atvSymbol.text.toString())
            }
        if (mActionType != ActionType.NEW_TRADE)
            binding.atvSymbol.isEnabled = false
        // A touch on the arrow area (start side for Arabic, end side otherwise) opens the full list
        binding.atvSymbol.setOnTouchListener(
            View.OnTouchListener { view, motionEvent ->
                val action = motionEvent.action
                // rawX is measured from the screen edge while the limits come from the field
                // width. For a 600 px field the arrow zone is rawX < 120 in Arabic and rawX >= 500
                // otherwise.
                if (action == android.view.MotionEvent.ACTION_DOWN) {
                    if (AppManager.getInstance().currentLanguage().equals("ar", ignoreCase = true)) {
                        if (motionEvent.rawX < view.width / 5) {
                            // The dropdown opens only when UnPwRepository.accountNameList has
                            // entries.
                            if (UnPwRepository.accountNameList.size > 0) {
                                if (activity.binding.atvSymbol.text.isNotEmpty())
                                    // Clearing the adapter filter lets the whole list show instead
                                    // of only the names matching the current text.
                                    adapter.filter.filter(null)
                                activity.binding.atvSymbol.showDropDown()
                            }
                            // Consuming the touch keeps the field from moving the cursor or
                            // opening the keyboard when the arrow zone was hit.
                            return@OnTouchListener true
                        }
                    } else {
                        if (motionEvent.rawX >= view.width * 5 / 6) {
                            if (UnPwRepository.accountNameList.size > 0) {
                                if (activity.binding.atvSymbol.text.isNotEmpty())
                                    adapter.filter.filter(null)
                                activity.binding.atvSymbol.showDropDown()
                            }
                            return@OnTouchListener true
                        }
                    }
                }
                return@OnTouchListener false
            })
    }
    internal fun setScriptAndPolicy(name: String) {
        // An unknown name yields an empty Symbol(), whose id becomes mSymbolId and is used for the
        // policy lookup.
        mSymbol = SymbolsRepository.getSymbolByName(name) ?: Symbol()
        mSymbolId = mSymbol.id

        AmountUnitRepository.getAmountUnitName(mSymbol.amountUnitId)
        currencyPolicy = CurrencyPolicyRepository.getCurrencyPolicyById(mSymbolId)

        // A missing policy shows the one-time toast. setContent still runs so the quotes are
        // painted, but no amount is set.
        if (currencyPolicy == null) showAlertNoPolicy()
        setContent()
        currencyPolicy?.let {
            // The amount starts at the policy minimum but never below 1.0: a minimum of 0.01 gives
            // 1.0 and a minimum of 5 gives 5.0.
            val value =
                if (it.minimumAmountPerDeal < 1)
                    1.0
                else
                    it.minimumAmountPerDeal
            Log.e("etAmount.setText", "onCreate:  minimumAmountPerDeal $value")
            Log.e(
                "etAmount.setText",
                "onCreate:  currencyPolicy?.minimumAmountPerDeal ${it.minimumAmountPerDeal}"
            )
            setAmountValue(value)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with addObserver in onResume, so each resume adds exactly one registration.
        JedisClient.deleteObserver(this)
    }

    override fun onStop() {
        super.onStop()
        // The activity closes itself when it stops while the app's goToBackground flag is set, so
        // returning to the app does not bring this screen back.
        if (AppManager.getInstance().goToBackground) finish()
    }

    /**
     * Relabels the screen for physical accounts: quantity captions, stop and target captions, and,
     * for new trades, the maximum buy quantity plus the maximum sell quantity when one exists.
     */
    private fun setPhysicalStyle() {
        val isPhysical = AppManager.getInstance().currentUser().isPhysical
        if (isPhysical) {
            binding.tvAmount.text = getString(R.string.quantity)
            if (mActionType == ActionType.NEW_TRADE) {
                binding.tvMaxAmount.visibility = View.VISIBLE
                binding.tvMaxAmount.text = getString(
                    R.string.max_quantity,
                    getMaxBuyAmount(mSymbol),
                    mSymbol.name
                )
                // The sell line appears only when getMaxSellAmount finds a net buy deal on the
                // symbol.
                if (getMaxSellAmount(mSymbol).isNotEmpty()) {
                    binding.tvMaxSellAmount.visibility = View.VISIBLE
                    binding.tvMaxSellAmount.text = getString(
                        R.string.sell_max_quantity,
                        getMaxSellAmount(mSymbol),
                        mSymbol.name
                    )
                }
            } else {
                binding.tvMaxAmount.visibility = View.GONE
                binding.tvMaxSellAmount.visibility = View.GONE
            }
            binding.tvSL.text = getString(R.string.stop_price)
            binding.tvTP.text = getString(R.string.target_price)
        } else {
            binding.tvAmount.text = getString(R.string.trade_amount)
            binding.tvMaxAmount.visibility = View.GONE
            binding.tvMaxSellAmount.visibility = View.GONE
        }
    }

    /**
     * Lays out the close, manage and close-by-hedge screens: the order controls are hidden and the
     * amount is prefilled in display units. Example: an "Amount" extra of 5000 with a unit factor
     * of 1000 shows 5.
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
        // A missing or zero factor counts as 1, so the division below always has a non-zero
        // divisor.
        if (unitFactor == 0.0) {
            unitFactor = 1.0
        }
        var amount: Double
        // Close and hedge prefill from the "Amount" extra, while manage uses the position's
        // remaining amount below.
        if (mActionType == ActionType.CLOSE_POSITION || mActionType == ActionType.CLOSE_BY_HEDGE) {
            amount = 0.0
            if (extras != null) {
                amount = extras.getDouble("Amount") / unitFactor
            }
            setAmountValue(amount)
        } else if (mActionType == ActionType.MANAGE_POSITION) {
            amount = 0.0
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
            // Closing uses the position's own symbol when it has one, so the close title and the
            // close price come from that symbol's quotes.
            if (position?.script != null) {
                mSymbol = position?.script!!
            }
            setCloseBtnTitle()
        } else if (mActionType == ActionType.MANAGE_POSITION) {
            // Managing a position always counts as a managed order, so the entry-price rule is
            // skipped and an SL or TP is required.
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
            // Filling the hedge spinner selects its first entry, whose listener then sets
            // mHedgeTicketID.
            setSpinner()
        }
        // Colours the action buttons for the prefilled amount.
        checkAmountValid()
    }

    /**
     * Lays out the edit screen for a pending entry order from the intent extras: amount, open
     * price, SL, TP and order type. The type radios are then locked. An unknown order id falls
     * back to an empty Trade, so expiry and comment start blank.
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
        // Kept separately because setEstimateSlValues uses it as the estimate base for
        // UPDATE_ENTRY.
        orderOpenPrice = intent.getDoubleExtra("OpenPrice", 0.0)

        var pendingOrder = TradesRepository.getPendingOrderById(mTicketId)
        if (pendingOrder == null) {
            pendingOrder = Trade()
        }

        binding.etExpiry.setText(pendingOrder.expiryDate)
        binding.etComment.setText(pendingOrder.orderComment)

        var unitFactor = AmountUnitRepository.getAmountUnitFactor(mSymbol.amountUnitId)
        unitFactor = if (unitFactor == 0.0) 1.0 else unitFactor
        setAmountValue(amount / unitFactor!!)
        // Prices use the symbol's digit count with a US locale, for example a decimalDigits of 5
        // formats 1.2 as "1.20000", so the later parsing never meets a decimal comma.
        binding.etAtPrice.setText(String.format(Locale.US, "%." + mSymbol.decimalDigits + "f", openPrice))
        // A zero stop-loss leaves the field empty, which keeps mSlPrice at 0 and sends no SL with
        // the update.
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

        // Checking the radio fires the order-type listener and with it checkBuySellOnly, before
        // the radios are disabled so they cannot be changed.
        if (buySell == LimitType.BUY_LIMIT.value) {
            binding.rBuyLimit.isChecked = true
        } else if (buySell == LimitType.BUY_STOP.value) {
            binding.rBuyStop.isChecked = true
        } else if (buySell == LimitType.SELL_LIMIT.value) {
            binding.rSellLimit.isChecked = true
        } else if (buySell == LimitType.SELL_STOP.value) {
            binding.rSellStop.isChecked = true
        }
        binding.rBuyLimit.isEnabled = false
        binding.rBuyStop.isEnabled = false
        binding.rSellLimit.isEnabled = false
        binding.rSellStop.isEnabled = false

        // Without a policy, checkPriceValid would only show the no-policy toast, so it is skipped
        // here.
        if (currencyPolicy != null) {
            checkPriceValid()
        }
    }

    // Sets the screen up for modifying an existing pending order.
    private fun fillManage() {
        // Used for UPDATE_SLTP: the ticket is looked up among SL/TP orders with getSltpById, the
        // price line is hidden and the SL/TP fields are prefilled.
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
        val order: Trade = TradesRepository.getSltpById(mTicketId) ?: Trade()
        binding.etExpiry.setText(order.expiryDate)
        binding.etComment.setText(order.orderComment)

        // The order type comes from the "LimitType" extra here, not from "BuySell" as in
        // fillPending.
        val pendingType = intent.getIntExtra("LimitType", 1)
        val amountUnitFactor = AmountUnitRepository.getAmountUnitFactor(mSymbol.amountUnitId)!!
        val amount = intent.getDoubleExtra("Amount", 0.0) /
                (if (amountUnitFactor == 0.0) 1.0 else amountUnitFactor)

        setAmountValue(amount)
        orderOpenPrice = intent.getDoubleExtra("OpenPrice", 0.0)
        binding.etAtPrice.setText(
                String.format(
                        Locale.US, "%." + mSymbol.decimalDigits + "f",
                        intent.getDoubleExtra("OpenPrice", 0.0)
                )
        )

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
        binding.rBuyLimit.isEnabled = false
        binding.rBuyStop.isEnabled = false
        binding.rSellLimit.isEnabled = false
        binding.rSellStop.isEnabled = false
        // Runs unconditionally, so a missing policy shows the toast on this screen.
        checkPriceValid()
    }

    /**
     * Writes a lot amount into the field in the current display unit, dividing by the contract
     * size in quantity mode. Any value not above zero is written as a formatted 0. The new text
     * fires the amount watcher, which revalidates everything.
     */
    private fun setAmountValue(v: Double) {
        if (v > 0) {
            if (isAtLotAmount()) {
                binding.etAmount.setText(AppManager.getInstance().formatAmount(v))
            } else {
                binding.etAmount.setText(AppManager.getInstance().formatAmount(v / mSymbol.contractSize))
            }
        } else binding.etAmount.setText(AppManager.getInstance().formatAmount(0.0))
    }

    /**
     * Repaints bid and ask with the symbol's digit count and change colours, then refreshes
     * everything that depends on the quotes. update() calls it for each pushed quote list, which
     * keeps validity and estimates current while the user types.
     */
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
        binding.tvBuyRequiredMarginLabel.setTextColor(ATraderApp.appContext.getColor(R.color.color_blue_200))
        binding.tvBuyRequiredMarginValue.setTextColor(ATraderApp.appContext.getColor(R.color.color_blue_200))
        binding.tvSellRequiredMarginLabel.setTextColor(ATraderApp.appContext.getColor(R.color.color_red_price))
        binding.tvSellRequiredMarginValue.setTextColor(ATraderApp.appContext.getColor(R.color.color_red_price))
        // An unchanged quote overrides the change colour with blue.
        if (mSymbol.bidChangeStatus == ChangeStatus.NO_CHANGE) {
            binding.tvBidVal.setTextColor(getColor(R.color.color_blue_700))
            binding.tvBid.setTextColor(getColor(R.color.color_blue_700))
        }
        if (mSymbol.askChangeStatus == ChangeStatus.NO_CHANGE) {
            binding.tvAskVal.setTextColor(getColor(R.color.color_blue_700))
            binding.tvAsk.setTextColor(getColor(R.color.color_blue_700))
        }

        // The close title contains the live closing price, so it is rebuilt only while the close
        // button is shown.
        if (binding.bClose.visibility == View.VISIBLE) setCloseBtnTitle()
        // Without a policy, validation would only repeat the toast, so it is skipped.
        if (currencyPolicy != null) checkPriceValid()
        setPhysicalStyle()
        setEstimateSlValues()
        setEstimateTpValues()
    }

    /**
     * Builds the close button label from the position: type, amount, current closing price, a
     * profit or loss word and the P/L. Type 1 uses the bid and any other type the ask. A P/L of
     * exactly 0 gets the loss word.
     */
    private fun setCloseBtnTitle() {
        val decimalFormat = DecimalFormat("#,###.00")
        binding.bClose.text = getString(R.string.trade_close)

        position?.let {
            val sAmount = AppManager.getInstance().formatAmount(position!!.amount)
            val openPrice = String.format(
                Locale.US, "%." + position!!.script.decimalDigits + "f",
                if (position!!.posType == 1) mSymbol.bidWithSpread else mSymbol.askWithSpread
            )
            val profit = if (position!!.pl > 0.0)
                ATraderApp.appContext.getString(R.string.profit)
            else
                ATraderApp.appContext.getString(R.string.loss)
            // A P/L strictly between -1 and 1 goes through formatMoney; larger magnitudes use
            // "#,###.00", for example 1234.5 shows as "1,234.50".
            val plValue =
                if (position!!.pl > -1 && position!!.pl < 1)
                    AppManager.getInstance().formatMoney(position!!.pl)
                else
                    decimalFormat.format(position!!.pl)

            binding.bClose.text = ATraderApp.appContext.getString(R.string.close_button_title,
                position!!.positionType, sAmount, openPrice, profit, plValue)
        }
    }

    /**
     * Fills the hedge spinner with "N/A" followed by one "Ticket#: id (BUY|SELL, amount)" entry
     * per candidate position. The onCreate listener parses that exact format, so the two must
     * change together. With no positions at all, no adapter is set.
     */
    private fun setSpinner() {
        val mPositions = TradesRepository.mPositions

        val extras = intent.extras
        var symbolName = extras?.getString("SymbolName") ?: ""
        val arrayList = ArrayList<String>()
        arrayList.add("N/A")

        if (mPositions.size > 0) {
            var i = 0
            val size = mPositions.size

            while (i < size) {
                // An empty symbol name lets every position through. Otherwise the position's
                // symbol name must contain it, ignoring case.
                if (symbolName.isNotEmpty()) {
                    if (!mPositions[i].script.name.lowercase(Locale.getDefault())
                            .contains(symbolName.lowercase(Locale.getDefault()))
                    ) {
                        ++i
                        continue
                    }
                }
                val itmTID = mPositions[i].ticketID
                val double1 = AppManager.getInstance().formatAmount(mPositions[i].amount)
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


    /**
     * Decides whether the lot amount suits the action and colours the buy, sell, close and hedge
     * buttons to match. It returns the result, so checkPriceValid can also gate the submit buttons
     * on it. With no policy it shows the toast and returns false, leaving the button colours as
     * they were.
     */
    fun checkAmountValid():Boolean {
        var amountValid = false

        // A negative amount disables every action button and returns before the policy check.
        if (mInLotAmount < 0) {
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

        if (currencyPolicy == null) {
            showAlertNoPolicy()
            return false
        }

        try {
            var positionObj = TradesRepository.getPositionById(mTicketId)
            // An empty Trade stands in when the ticket is not a known position, so the limits read
            // its default amounts.
            if (positionObj == null) positionObj = Trade()

            amountValid =
                if (mActionType == ActionType.CLOSE_BY_HEDGE) {
                    val ticketIDHedgeStr = mHedgeTicketID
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
                        // For a hedge close only the policy minimum is enforced. The amount is
                        // capped at the hedge amount later, in onClick.
                        val amountLots = currencyPolicy!!.minimumAmountPerDeal <= mInLotAmount
                        amountLots
                    }
                } else if (mActionType == ActionType.NEW_TRADE ||
                    mActionType == ActionType.UPDATE_ENTRY) {
                    val amountLots =
                        if (currencyPolicy!!.minimumAmountPerDeal <= mInLotAmount && mInLotAmount <= currencyPolicy!!.maximumAmountPerDeal) true else false
                    amountLots
                } else if (mActionType == ActionType.CLOSE_POSITION) {
                    // Closing may not exceed the position's amount.
                    val amountLots = currencyPolicy!!.minimumAmountPerDeal <= mInLotAmount &&
                            mInLotAmount <= positionObj.posAmount
                    amountLots
                } else if (mActionType == ActionType.MANAGE_POSITION) {
                    // Managing is bounded by the position's remaining amount.
                    val amountLots = currencyPolicy!!.minimumAmountPerDeal <= mInLotAmount &&
                            mInLotAmount <= UtilsGeneral.doubleOrZero(positionObj.remainingAmount)
                    amountLots
                } else {
                    // For the remaining actions, an amount with a parent position may go up to
                    // that position's remaining amount plus the SL/TP order's own amount. Without
                    // a parent position the policy range applies.
                    var sltp = TradesRepository.getSltpById(mTicketId)
                    var p = TradesRepository.getPositionById(sltp!!.posTicketID)
                    if (p != null) {
                        val amountLots = currencyPolicy!!.minimumAmountPerDeal <= mInLotAmount &&
                                mInLotAmount <= (UtilsGeneral.doubleOrZero(p.remainingAmount) + sltp.orderAmount)
                        amountLots
                    } else {
                        val amountLots =
                            if (currencyPolicy!!.minimumAmountPerDeal <= mInLotAmount && mInLotAmount <= currencyPolicy!!.maximumAmountPerDeal) true else false
                        amountLots
                    }
                }

        } catch (e1: Exception) {
            // Any exception from the lookups above marks the amount invalid instead of ending the
            // screen.
            Log.e("error", e1.toString())
            UtilsGeneral.firebaseRecordException(e1)
            amountValid = false
        }

        // The amount must be a whole multiple of the jump amount
        if (amountValid)
        {
            // Both numbers are scaled to whole counts before taking the remainder, which avoids
            // floating-point error. With 2 valid lot decimals, 0.35 lots is 35 and a jump of 0.05
            // is 5, so 35 % 5 == 0 passes, while 0.37 gives 37 % 5 == 2 and fails.
            val magLots = 10.0.pow(UtilsGeneral.doubleOrZero(AppManager.getInstance().validLotsLocation))
            val lotsCount = Math.round(mInLotAmount * magLots)
            val lotInMarket = Math.round(currencyPolicy!!.jumpAmount * magLots)
            // A jump that rounds to 0 skips the step check, which also avoids taking a remainder
            // by zero.
            if (lotInMarket != 0L) {
                amountValid = lotsCount % lotInMarket == 0L
            }
        }


        // All four action buttons are coloured together, whichever of them is visible.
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

    // Checks the entered entry price, stop-loss and take-profit against the current symbol
    // quotes and the currency policy, then enables or disables the submit button.
    private fun checkPriceValid() {
        // Empty text leaves mPrice at 0.0, which the SL/TP branches use as their base when no
        // entry price is given.
        val etPriceText = binding.etAtPrice.text.toString()
        var mPrice = 0.0

        try {
            if(etPriceText == "-" || etPriceText.isNotEmpty())
                mPrice = UtilsGeneral.doubleOrZero(etPriceText)
        } catch (exception: NumberFormatException) {
            UtilsGeneral.firebaseRecordException(exception)
        }

        val limitType       = getLimitType()
        // Returns early with the toast, so the rest may assume a policy.
        val policy          = currencyPolicy ?: return showAlertNoPolicy()
        val bidPrice        = mSymbol.bidWithSpread
        val askPrice        = mSymbol.askWithSpread
        // Offsets are given in points and divided by 10 to the power of the digit count. With 5
        // digits and a limit offset of 20 that is 0.0002, so a buy limit with ask 1.20000 must be
        // below 1.19980.
        val decimalPlaces   = UtilsGeneral.doubleOrZero(mSymbol.decimalDigits)
        val limitOffset     = policy.limitOffset
        val stopOffset      = policy.stopOffset
        val limitOffsetType = policy.limitOffsetTypeId
        val stopOffsetType  = policy.stopOffsetTypeId

        var priceValid = true
        var slValid = true
        var tpValid = true

        // Managed orders have no editable entry price, so priceValid stays true.
        if (!isManagedOrder) {
            // With offset type 2 the price is checked against the day's high/low instead of the quote
            priceValid = when (limitType) {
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
        if (mSlPrice > 0) {
            // Only a positive stop-loss is checked. Otherwise the stored price is reset to 0.0
            // below, so a negative price is never sent.
            slValid = when (mActionType) {
                ActionType.NEW_TRADE, ActionType.UPDATE_ENTRY -> {
                    // Check for empty or "." text conditions
                    if (binding.etAtPrice.text.toString().isNotEmpty() && !binding.etAtPrice.text.toString().equals(".", true)) {
                        // With an entry price, the stop must clear it by the stop offset: below
                        // for types 1 and 2, above for types 3 and 4.
                        mAtPrice = UtilsGeneral.doubleOrZero(binding.etAtPrice.text.toString())
                        when (limitType) {
                            1, 2 -> {
                                // The SL price offset/distance below the order price should be more than the minimum stop offset
                                (mSlPrice < (mAtPrice - stopOffset / 10.0.pow(decimalPlaces)))
                            }
                            3, 4 -> {
                                // The SL price offset/distance above the order price should be more than the minimum stop offset
                                (mSlPrice > (mAtPrice + stopOffset / 10.0.pow(decimalPlaces)))
                            }
                            else -> true
                        }
                    } else {
                        // Without a usable entry price, the stop is compared with mPrice and no
                        // offset is applied.
                        when (limitType) {
                            1, 2 -> {
                                (mSlPrice < mPrice)
                            }
                            3, 4 -> {
                                (mSlPrice > mPrice)
                            }
                            else -> true
                        }
                    }
                }
                // For existing positions the stop is measured from the live quote on the closing
                // side, bid for side 1 and ask for side 2, or from the high/low when the stop
                // offset type is 2.
                ActionType.MANAGE_POSITION, ActionType.UPDATE_SLTP -> {
                    when (mBuySellType) {
                        1 -> {
                            // The SL price offset/distance from Bid price should be more than the minimum stop offset
                            if (stopOffsetType == 2) mSlPrice < (mSymbol.low - stopOffset / 10.0.pow(decimalPlaces))
                            else mSlPrice < (bidPrice - stopOffset / 10.0.pow(decimalPlaces))
                        }
                        2 -> {
                            // The SL price offset/distance from Ask price should be more than the minimum stop offset
                            if (stopOffsetType == 2) mSlPrice > (mSymbol.high + stopOffset / 10.0.pow(decimalPlaces))
                            else mSlPrice > (askPrice + stopOffset / 10.0.pow(decimalPlaces))
                        }
                        else -> true
                    }
                }
                else -> true
            }
        } else
            mSlPrice = 0.0

        // TP price checking
        if (mTpPrice > 0) {
            // Mirrors the stop-loss rules with the limit offset and the opposite directions.
            tpValid = when (mActionType) {
                ActionType.NEW_TRADE, ActionType.UPDATE_ENTRY -> {
                    // Check for empty or "." text conditions
                    if (binding.etAtPrice.text.toString().isNotEmpty() && !binding.etAtPrice.text.toString().equals(".", true)) {
                        // Uses the value parsed at the top instead of parsing the field again.
                        mAtPrice = mPrice
                        when (limitType) {
                            1, 2 -> {
                                // The TP price offset/distance above the order price should be more than the minimum limit offset
                                (mTpPrice > (mAtPrice + limitOffset / 10.0.pow(decimalPlaces)))
                            }
                            3, 4 -> {
                                // The TP price offset/distance below the order price should be more than the minimum limit offset
                                (mTpPrice < (mAtPrice - limitOffset / 10.0.pow(decimalPlaces)))
                            }
                            else -> true
                        }
                    } else {
                        when (limitType) {
                            1, 2 -> {
                                (mTpPrice > mPrice)
                            }
                            3, 4 -> {
                                (mTpPrice < mPrice)
                            }
                            else -> true
                        }
                    }
                }
                // Side 1 needs a take-profit above the bid (or the high with offset type 2), and
                // side 2 one below the ask (or the low).
                ActionType.MANAGE_POSITION, ActionType.UPDATE_SLTP -> {
                    when (mBuySellType) {
                        1 -> {
                            // The TP price offset/distance from Bid price should be more than the minimum limit offset
                            if (limitOffsetType == 2) mTpPrice > (mSymbol.high + limitOffset / 10.0.pow(decimalPlaces))
                            else mTpPrice > (bidPrice + limitOffset / 10.0.pow(decimalPlaces))
                        }
                        2 -> {
                            // The TP price offset/distance from Ask price should be more than the minimum limit offset
                            if (limitOffsetType == 2) mTpPrice < (mSymbol.low - limitOffset / 10.0.pow(decimalPlaces))
                            else mTpPrice < (askPrice - limitOffset / 10.0.pow(decimalPlaces))
                        }
                        else -> true
                    }
                }
                else -> true
            }
        } else
            mTpPrice = 0.0

        // A lone "." fails even though mSlPrice/mTpPrice may not have been positive, so
        // the range checks were skipped.
        if (binding.etSl.text.toString().equals(".", true)) slValid = false
        if (binding.etTp.text.toString().equals(".", true)) tpValid = false

        // A managed order with both fields empty has nothing to change, so it is marked invalid
        // through slValid.
        if (isManagedOrder)
            if (binding.etSl.text.toString().isEmpty() && binding.etTp.text.toString().isEmpty()) slValid = false

        // checkAmountValid runs here too, so every price check also recolours the action buttons.
        // When it fails, the expiry is not checked.
        if (checkAmountValid() && checkExpiryValid() && priceValid && slValid && tpValid)
            enableSubmit()
        else
            disableSubmit()
    }

    /**
     * Greys all three submit buttons together, whichever one the current layout shows.
     */
    private fun disableSubmit()
    {
        binding.bPlace.isEnabled = false
        binding.bPlace.setBackgroundColor(Color.GRAY)
        binding.bModifyPending.isEnabled = false
        binding.bModifyPending.setBackgroundColor(Color.GRAY)
        binding.bModifyMarket.isEnabled = false
        binding.bModifyMarket.setBackgroundColor(Color.GRAY)
    }

    /**
     * Enables and recolours all three submit buttons together.
     */
    private fun enableSubmit()
    {
        binding.bPlace.isEnabled = true
        binding.bPlace.setBackgroundColor(getColor(R.color.color_red_200))
        binding.bModifyPending.isEnabled = true
        binding.bModifyPending.setBackgroundColor(getColor(R.color.color_red_200))
        binding.bModifyMarket.isEnabled = true
        binding.bModifyMarket.setBackgroundColor(getColor(R.color.color_red_200))
    }

    /**
     * An empty expiry is allowed. Otherwise the date must be after yesterday at 00:00:59.999 local
     * time, so today or any later date passes and yesterday at midnight fails. Unparseable text
     * fails.
     */
    private fun checkExpiryValid():Boolean
    {
        expiryDate = binding.etExpiry.text.toString()
        if (expiryDate.isEmpty())
        {
            return true
        }
        // parse() reads only the leading "yyyy-MM-dd" and ignores the trailing text, so a " HH:mm"
        // added by the time picker does not matter here. This format uses the default time zone,
        // not UTC.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        val date = Calendar.getInstance()
        date.add(Calendar.DAY_OF_YEAR, -1)
        date[Calendar.HOUR_OF_DAY] = 0
        date[Calendar.MINUTE] = 0
        date[Calendar.SECOND] = 59
        date[Calendar.MILLISECOND] = 999
        val current = date.time
        try
        {
            val d = sdf.parse(expiryDate)
            return d.after(current)
        }
        catch (e: ParseException)
        {
            UtilsGeneral.firebaseRecordException(e)
            e.printStackTrace()
        }
        return false
    }

    /**
     * Shows the no-policy toast once and then stays silent for the rest of the activity.
     */
    private fun showAlertNoPolicy()
    {
        if (!isToastShowed)
        {
            val message = getString(R.string.do_trade_no_policy)
            Toast.makeText(this@DoTradeActivity, message, Toast.LENGTH_SHORT).show()
            isToastShowed = true
        }
    }

    /**
     * Shows the server's reply on the main thread through lifecycleScope. A placement confirmation
     * closes the screen, a connection failure gets a localised text, "No sell at loss" gets its
     * own dialog, and anything else appears in a plain dialog titled with the server name. All
     * matches ignore case.
     */
    fun showResponseAlert(msg: String)
    {
        lifecycleScope.launch()
        {
            // The request may finish after the user has left, and no dialog is shown on a
            // finishing activity.
            if (isFinishing)
            {
                return@launch
            }
            var message: String = msg
            if (message.contains("Your deal has been placed", true))
            {
                this@DoTradeActivity.finish()
            }
            else
            {
                if (message.contains("failed to connect to", true))
                {
                    message = ATraderApp.appContext.getString(R.string.failed_connect_server)
                }

                if (message.contains("No sell at loss", true))
                {
                    val dialog = commonOkDialog(getString(R.string.no_sell_at_loss), "", null)
                    dialog!!.show()
                }
                else
                {
                    AlertDialog.Builder(this@DoTradeActivity)
                        .setTitle(AppManager.instance.getCurrentServerName())
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                            { dialog, _ ->
                                dialog.cancel()
                            }
                        )
                        .show()
                }
            }
        }

    }

    /**
     * Picks a date and then a time for the expiry. Existing "yyyy-MM-dd HH:mm" text is parsed as
     * UTC to preselect both pickers, and empty or unparseable text starts from the current moment.
     * Only today and later dates can be chosen.
     */
    private fun showDatePicker()
    {
        var xDate = Date()
        expiryDate = binding.etExpiry.text.toString()

        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        try
        {
            if (expiryDate.isNotEmpty())
            {
                xDate = simpleDateFormat.parse(expiryDate)
            }

        }
        catch (e: ParseException)
        {
            e.printStackTrace()
        }

        val calendar = Calendar.getInstance()
        calendar.time = xDate
        // The calendar uses the default time zone, so the preselected hour is the local time of
        // the instant parsed in UTC.
        val hourOfDay: Int = calendar[Calendar.HOUR_OF_DAY]
        val minute = calendar[Calendar.MINUTE]

        //MaterialTimePicker
        val timePicker = MaterialTimePicker.Builder()
            .setTitleText("Select a time")
            .setTimeFormat(TimeFormat.CLOCK_24H)
            .setInputMode(MaterialTimePicker.INPUT_MODE_KEYBOARD)
            .setHour(hourOfDay)
            .setMinute(minute)
            .build()

        // Confirming the time appends it to expiryDate through onTimeSelected.
        timePicker.addOnPositiveButtonClickListener { v: View? -> onTimeSelected(timePicker.hour, timePicker.minute) }

        //MaterialDatePicker
        val mConstraintsBuilderRange = CalendarConstraints.Builder()
            .setValidator(DateValidatorPointForward.now())
        val datePicker = MaterialDatePicker.Builder.datePicker()
            .setTitleText("Select date")
            .setSelection(xDate.time)
            .setCalendarConstraints(mConstraintsBuilderRange.build())
            .build()
        datePicker.addOnPositiveButtonClickListener { selection: Long ->
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            // MaterialDatePicker returns UTC midnight milliseconds, so formatting in UTC gives the
            // chosen calendar day whatever the device time zone.
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            val cal = Calendar.getInstance()
            cal.time = Date(selection)
            var strDate = ""
            try
            {
                strDate = dateFormat.format(cal.time)
            }
            catch (e: ParseException)
            {
                e.printStackTrace()
            }
            expiryDate = strDate
            // The field holds the date alone until a time is confirmed, and cancelling the time
            // picker leaves it that way.
            binding.etExpiry.setText(expiryDate)
            timePicker.show(supportFragmentManager, "TIME_PICKER")
        }
        datePicker.addOnDismissListener {
            //Unused
        }
        datePicker.addOnNegativeButtonClickListener {
            //Unused
        }
        datePicker.show(supportFragmentManager, "Select Expiry")
    }

    /**
     * Appends a zero-padded time to the chosen date, for example 9 and 5 give " 09:05". The field
     * has no text watcher, so validation is called explicitly afterwards.
     */
    private fun onTimeSelected(hour: Int, minute: Int)
    {
        val hourString = if (hour < 10) "0" + hour else hour
        val minuteString = if (minute < 10) "0" + minute else minute
        expiryDate += " $hourString:$minuteString"
        binding.etExpiry.setText(expiryDate)
        checkPriceValid()
    }

    //Radio group listeners
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Each branch handles one group, and the SL/TP and amount branches also store the new
        // choice through saveAmountSltpType.
        when (group.id) {
            R.id.rgOrderType -> {
                // A new order type changes the allowed side, the price rules and the estimate
                // side.
                checkBuySellOnly()
            }
            R.id.rgSlTpType -> {

                when (checkedId) {
                    // In value mode mSlPrice and mTpPrice already hold the converted prices, so
                    // switching to price mode writes those prices back into the fields.
                    R.id.rAtPrice -> {
                        ATraderApp.prefs.push(strDoTradeAtPrice, true)
                        if (binding.etSl.text.toString().isNotEmpty()) {
                            binding.etSl.setText(
                                AppManager.getInstance().formatAmount(
                                    mSlPrice, null
                                )
                            )
                        }
                        if (binding.etTp.text.toString().isNotEmpty()) {
                            binding.etTp.setText(
                                AppManager.getInstance().formatAmount(
                                    mTpPrice, null
                                )
                            )
                        }
                    }
                    else -> {
                        ATraderApp.prefs.push(strDoTradeAtPrice, false)
                        if (binding.etSl.text.toString().isNotEmpty()) {
                            // isSlTpAtPrice() is already false here, so getSLValue returns the
                            // stored estimate, which was computed in price mode as the P/L value
                            // of the old price. Setting the text then fires the watcher, which
                            // converts it back into mSlPrice.
                            val slValue = getSLValue(fetchIsBuy())
                            if (!slValue.isNaN())
                                binding.etSl.setText(
                                    AppManager.getInstance().formatAmount(
                                        slValue,
                                        2
                                    )
                                )
                            else binding.etSl.setText("")
                        }

                        if (binding.etTp.text.toString().isNotEmpty()) {
                            val tpValue = getTPValue(fetchIsBuy())
                            if (!tpValue.isNaN() && !tpValue.isInfinite() && !tpValue.isNaN())
                                binding.etTp.setText(
                                    AppManager.getInstance().formatAmount(
                                        tpValue,
                                        2
                                    )
                                )
                            else binding.etTp.setText("")
                        }
                    }
                }
                // Revalidates with the converted fields and stores the chosen mode.
                checkPriceValid()
                saveAmountSltpType()
            }
            R.id.rgAmountType -> {
                // Converts the current amount to the new unit: 0.5 lots with a contract size of
                // 100000 becomes 50000 in quantity, and 50000 becomes 0.5 going back.
                var amount = UtilsGeneral.doubleOrZero(binding.etAmount.text.toString())
                when (checkedId) {
                    R.id.rAtQuanity -> {
                        // Without a symbol the quantity branch only reformats the number. In the
                        // lot branch neither the text nor the unit label changes.
                        if (::mSymbol.isInitialized) {
                            amount *= mSymbol.contractSize
                        }
                        binding.etAmount.setText(
                            AppManager.getInstance().formatAmount(
                                amount,
                                2
                            )
                        )
                        binding.tvAmountUnit.text = "(" + getString(R.string.quantity) + ")"
                        isAtQuantitySelected = true
                        ATraderApp.prefs.push("doTradeAtLotNew", false)

                    }
                    else -> {
                        if (::mSymbol.isInitialized) {
                            amount /= mSymbol.contractSize
                            binding.etAmount.setText(
                                AppManager.getInstance().formatAmount(
                                    amount,
                                )
                            )
                            binding.tvAmountUnit.text = "(" + getString(R.string.lot) + ")"
                        }
                        isAtQuantitySelected = false
                        ATraderApp.prefs.push("doTradeAtLotNew", true)
                    }
                }
                // These depend on the converted amount and isAtQuantitySelected, so they run
                // after both are updated.
                setAtLotAmount()
                setEstAmountText()
                // The long-press steps and limits depend on the unit, so the timers are rebuilt.
                setupLongPressActions()
                saveAmountSltpType()
            }
            R.id.rgTradeType -> {
                when (checkedId) {
                    // Market mode hides the pending controls. Clearing SL, TP and price fires
                    // their watchers, which reset the stored prices and estimates.
                    R.id.rMarket -> {
                        mMarketState = true
                        binding.llBuySell.visibility = View.VISIBLE
                        binding.llAttention.visibility = View.VISIBLE
                        binding.rgOrderType.visibility = View.GONE
                        binding.clPrice.visibility = View.GONE
                        visibleSltpMarket()
                        binding.clExpiry.visibility = View.GONE
                        binding.llPlace.visibility = View.GONE
                        binding.llModifyPending.visibility =
                            View.GONE
                        binding.etComment.imeOptions = EditorInfo.IME_ACTION_DONE
                        binding.etSl.text.clear()
                        binding.etTp.text.clear()
                        binding.etAtPrice.text.clear()
                    }
                    // Pending mode shows the order types, price and expiry, and hides the market
                    // buy and sell buttons in favour of the place button.
                    R.id.rPending -> {
                        mMarketState = false
                        binding.rgOrderType.visibility = View.VISIBLE
                        binding.clPrice.visibility = View.VISIBLE
                        binding.llBuySell.visibility = View.GONE
                        binding.llAttention.visibility = View.GONE
                        binding.llPlace.visibility = View.VISIBLE
                        binding.clExpiry.visibility = View.VISIBLE
                        binding.llModifyPending.visibility =
                            View.GONE
                        binding.etComment.imeOptions = EditorInfo.IME_ACTION_NEXT
                        visibleSltp(true)
                        checkBuySellOnly()
                    }
                }
                // Focus moves to the group, so no field keeps focus and fills in a default.
                group.requestFocus()
            }
        }
    }

    /**
     * Shows the place button only when both the symbol flag and its policy flag allow the checked
     * side, with a missing policy counting as allowed. It then refreshes the estimates and
     * validation for the new side.
     */
    private fun checkBuySellOnly() {

        val cPolicy = mSymbol.currencyPolicy
        val buyOnly = cPolicy == null || cPolicy.buyOnly
        val sellOnly = cPolicy == null || cPolicy.sellOnly
        binding.bPlace.visibility = View.VISIBLE
        when (binding.rgOrderType.checkedRadioButtonId) {
            R.id.rBuyLimit, R.id.rBuyStop -> {
                if (!(mSymbol.buyOnly && buyOnly)) binding.bPlace.visibility = View.GONE
            }
            R.id.rSellLimit, R.id.rSellStop -> {
                if (!(mSymbol.sellOnly && sellOnly)) binding.bPlace.visibility = View.GONE
            }
        }
        setEstimateSlValues()
        setEstimateTpValues()
        checkPriceValid()
    }



    /**
     * Maps the checked order-type radio to its LimitType value for validation, estimates,
     * tooltips, default prices and the entry form.
     */
    private fun getLimitType(): Int {
        // When no order type is checked, this falls back to buy limit.
        var limitType = LimitType.BUY_LIMIT.value
        when (binding.rgOrderType.checkedRadioButtonId) {
            R.id.rBuyLimit -> limitType = LimitType.BUY_LIMIT.value
            R.id.rBuyStop -> limitType = LimitType.BUY_STOP.value
            R.id.rSellLimit -> limitType = LimitType.SELL_LIMIT.value
            R.id.rSellStop -> limitType = LimitType.SELL_STOP.value
        }
        return limitType
    }

    // Click handling for the trade screen buttons: it checks the entered values, builds the order
    // forms and sends them to the trades repository.
    override fun onClick(v: View?) {
        // && binds tighter than ||, so the first test is (v != null && id == bBuy). The later
        // tests use safe calls, so a null v matches none of them. Only the seven order-sending
        // buttons are disabled, which blocks a second tap while a request runs.
        // Every early return and callback below turns the button back on.
        if (v!=null&&v.id == R.id.bBuy || v?.id == R.id.bSell || v?.id == R.id.bPlace || v?.id == R.id.bClose || v?.id == R.id.bCloseByHedge || v?.id == R.id.bModifyMarket || v?.id == R.id.bModifyPending) {
            // Safe calls keep this line harmless on a null view.
            v?.isEnabled=false
        }
        // Refreshes mInLotAmount from the field so each form uses the amount currently shown.
        setAtLotAmount()
        val comment = binding.etComment.text.toString()
        val atPrice = binding.etAtPrice.text.toString()
        // The stored SL price changes only when the field has text. An empty field keeps whatever
        // orderSLPrice held from an earlier click. With isSlTpAtPrice() the text is read as a
        // price; otherwise the value comes from mSlPrice.
        if (binding.etSl.text.isNotEmpty()) {
            orderSLPrice = if (isSlTpAtPrice()) UtilsGeneral.doubleOrZero(binding.etSl.text.toString()) else mSlPrice
        }
        if (binding.etTp.text.isNotEmpty()) {
            orderTPPrice = if (isSlTpAtPrice()) UtilsGeneral.doubleOrZero(binding.etTp.text.toString()) else mTpPrice
        }
        // These strings are used only by the two modify branches to decide whether any SL or TP
        // was given. A blank field becomes "0.0".
        val sl = if (binding.etSl.text.toString().trim { it <= ' ' }.isNotEmpty()) binding.etSl.text.toString() else "0.0"
        val tp = if (binding.etTp.text.toString().trim { it <= ' ' }.isNotEmpty()) binding.etTp.text.toString() else "0.0"
        var limitType = getLimitType()

        // Every click, tooltips included, stops here when the amount is negative.
        if (mInLotAmount < 0) {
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
                // Market orders carry the displayed ask for a buy and the displayed bid for a
                // sell, together with the symbol's server time.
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

                // One form per selected account, all with the same price, amount and
                // orderSLPrice/orderTPPrice, differing only in the user id.
                multiNewMarketForm.clear()
                for (user in selectedList) {
                    val marketForm = DataModel.MarketForm(
                        lastPrice, mSymbol.serverTime, "", mInLotAmount, comment, mSymbolId,
                        side, user.id.toInt(), orderSLPrice, orderTPPrice
                    )
                    multiNewMarketForm.add(marketForm)
                }
                // Several accounts ask for a group confirmation, a single physical account gets a
                // per-trade confirmation, and anything else is sent immediately.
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
                // An empty price or one that parses to 0 is rejected before any form is built.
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
                // An empty selection falls back to the logged-in account, so a place click always
                // produces at least one form.
                if (selectedList.size>=1){
                    for (user in selectedList){
                        var entryOrderForm:DataModel.EntryOrderForm
                        entryOrderForm=if (binding.etExpiry.text.isNotEmpty()){
                            // Stop-loss and take-profit that are not positive are sent as null,
                            // and the expiry is passed only when the field has text.
                            DataModel.EntryOrderForm(priceV, if (mSlPrice > 0) mSlPrice else null, if (mTpPrice > 0) mTpPrice else null,
                                mInLotAmount, comment, mSymbolId, limitType,user.id.toInt(), binding.etExpiry.text.toString())
                        }else{
                            DataModel.EntryOrderForm(priceV, if (mSlPrice > 0) mSlPrice else null, if (mTpPrice > 0) mTpPrice else null,
                                mInLotAmount, comment, mSymbolId, limitType,user.id.toInt())
                        }
                        multiEntryOrderForm.add(entryOrderForm)
                    }

                }else{
                    var entryOrderForm:DataModel.EntryOrderForm
                    entryOrderForm=if (binding.etExpiry.text.isNotEmpty()){
                        DataModel.EntryOrderForm(priceV, if (mSlPrice > 0) mSlPrice else null, if (mTpPrice > 0) mTpPrice else null,
                            mInLotAmount, comment, mSymbolId, limitType,AppManager.getInstance().loggedInUserId.toInt(), binding.etExpiry.text.toString())
                    }else{
                        DataModel.EntryOrderForm(priceV, if (mSlPrice > 0) mSlPrice else null, if (mTpPrice > 0) mTpPrice else null,
                            mInLotAmount, comment, mSymbolId, limitType,AppManager.getInstance().loggedInUserId.toInt())
                    }
                    multiEntryOrderForm.add(entryOrderForm)
                }
                // More than one form needs confirmation first; a single form is sent right away.
                if (multiEntryOrderForm.size>1){
                    showMultiTradeNewEntryAlert(multiEntryOrderForm,v)
                }else{
                    newEntryForm(multiEntryOrderForm,v)
                }
            }
            R.id.bClose -> {
                // The position is reloaded so the close uses its current state and side.
                position = TradesRepository.getPositionById(mTicketId)
                if(mSymbol.id == 0){
                    mSymbol = position!!.script
                }
                lastPrice = 0.0
                // A long position closes at the bid, a short one at the ask
                when (position?.posType) {
                    // Any other position type leaves the close price at 0.0.
                    1 -> {
                        lastPrice = mSymbol.bidShown
                    }
                    2 -> {
                        lastPrice = mSymbol.askShown
                    }
                }
                val entryForm = DataModel.CloseMarketForm(
                    mInLotAmount, lastPrice,
                    comment, mSymbol.serverTime, mTicketId
                )

                showProgressHUD()
                AppManager.getInstance().showCloseAlert = true
                // On success a non-empty message goes to showResponseAlert, which closes the
                // screen on a placement confirmation, and an empty message closes the screen at
                // once. On failure the error is shown and the screen stays open.
                TradesRepository.closeMarket(arrayListOf(entryForm), object : RequestCallBack {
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
            R.id.bCloseByHedge -> {
                try {
                    mInLotAmount = mInLotAmount
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
                // substitute the amount with the hedge amount when it is larger
                mInLotAmount = if (mInLotAmount > mHedgeAmount) mHedgeAmount else mInLotAmount

                // Without a chosen ticket nothing is sent and an error explains why. The cap above
                // has already been applied.
                if (mHedgeTicketID.equals("", ignoreCase = true) || (mHedgeTicketID.equals("N/A", ignoreCase = true))){
                    v?.isEnabled=true
                    showErrorDialog(getString(R.string.trade_error_hedge))
                    return
                }

                showProgressHUD()

                // The request pairs this ticket with the hedge ticket id typed from the spinner
                // text.
                DataModel.CloseByHedgeForm(
                    mInLotAmount,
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
                // A field that parses to 0, such as "0.000", counts as empty, while "." is kept as
                // given. The request is refused only when both are empty.
                val sSl = if (sl != "" && sl != "." && UtilsGeneral.doubleOrZero(sl) == 0.0) "" else sl
                val sTp = if (tp != "" && tp != "." && UtilsGeneral.doubleOrZero(tp) == 0.0) "" else tp
                if (sSl == "" && sTp == "") {
                    v?.isEnabled=true
                    showErrorDialog(getString(R.string.do_trade_SLTP))
                    return
                }

                position = TradesRepository.getPositionById(mTicketId)
                try {
                    mInLotAmount = mInLotAmount
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

                showProgressHUD()
                // The form takes its prices from mSlPrice/mTpPrice, not from sSl/sTp.
                // Those strings only decide whether the request is allowed. Prices that are not
                // positive are sent as null, and the expiry is added only when the field has text.
                val sltpOrderForm = if (binding.etExpiry.text.isNotEmpty()) {
                    // mInLotAmount is sent with the SL/TP order, and the comment goes into the
                    // form's comment slot.
                    DataModel.SltpOrderForm(
                        if (mSlPrice > 0) mSlPrice else null,
                        if (mTpPrice > 0) mTpPrice else null,
                        comment, "", mTicketId,
                        mInLotAmount, binding.etExpiry.text.toString())
                } else {
                    DataModel.SltpOrderForm(
                        if (mSlPrice > 0) mSlPrice else null,
                        if (mTpPrice > 0) mTpPrice else null,
                        comment, "", mTicketId,
                        mInLotAmount)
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
            // Unmanaged pending orders are updated through updateEntry with price, SL, TP and
            // amount, and managed ones through updateSltp without a price.
            R.id.bModifyPending ->

                if (!isManagedOrder) {
                    // Only an empty price is refused here. Text that parses to 0 is sent as a
                    // price of 0.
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
                            if (mSlPrice > 0) mSlPrice else null,
                            if (mTpPrice > 0) mTpPrice else null,
                            comment, priceV, mInLotAmount, binding.etExpiry.text.toString()
                        )
                    } else {
                        DataModel.UpdateEntryForm(
                            if (mSlPrice > 0) mSlPrice else null,
                            if (mTpPrice > 0) mTpPrice else null,
                            comment, priceV, mInLotAmount
                        )
                    }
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
                        // Unlike the market branch, "." is not excluded, so only a field that
                        // parses to 0 counts as missing.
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
                            if (mSlPrice > 0) mSlPrice else null, if (mTpPrice > 0) mTpPrice else null,
                            comment, mInLotAmount, mTicketId, binding.etExpiry.text.toString()
                        )
                    } else {
                        DataModel.UpdateSltpForm(
                            if (mSlPrice > 0) mSlPrice else null, if (mTpPrice > 0) mTpPrice else null,
                            comment, mInLotAmount, mTicketId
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
            // Shows the allowed amount range in the current unit. With a minimum of 0.01, a
            // maximum of 50 and a contract size of 100000, quantity mode shows 1000 to 5000000.
            R.id.bAmountQuestion -> if (currencyPolicy != null && ::mSymbol.isInitialized) {
                val inLot = if (isAtLotAmount()) {
                    AppManager.getInstance().formatAmount(currencyPolicy!!.minimumAmountPerDeal) + "<=Value<=" + AppManager.getInstance().formatAmount(currencyPolicy!!.maximumAmountPerDeal)
                } else {
                    AppManager.getInstance().formatAmount(currencyPolicy!!.minimumAmountPerDeal * mSymbol.contractSize) +
                            "<=Value<=" + AppManager.getInstance().formatAmount(currencyPolicy!!.maximumAmountPerDeal * mSymbol.contractSize)
                }

                showToolTip(v, inLot)
            }

            // The tooltip shows the same bound that checkPriceValid enforces for the checked order
            // type, using the quote or, with offset type 2, the high/low.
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
                    message = "Value < " + mSymbol.formatPrice(mSymbol.askWithSpread - mSymbol.currencyPolicy!!.limitOffset / 10.toDouble().pow(UtilsGeneral.doubleOrZero(mSymbol.decimalDigits)))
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
            // The SL tooltip follows the stop-loss rules in checkPriceValid. Without an entry
            // price it shows a generic direction text for market and pending modes.
            R.id.bSLQuestion -> {
                if (currencyPolicy == null) {
                    showAlertNoPolicy()
                    return
                }
                val stopOffsetType: Int
                var stopOffset_sl: String? = null
                stopOffsetType = currencyPolicy!!.stopOffsetTypeId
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
                            stopOffset_sl = String.format(Locale.US, "Buy: value < price\nSell: value > price")
                        } else {
                            if (limitType == 1 || limitType == 2) {
                                stopOffset_sl = String.format(Locale.US, "Value < " + "Price")
                            } else if (limitType == 3 || limitType == 4) {
                                stopOffset_sl = String.format(Locale.US, "Value > " + "Price")
                            }
                        }
                    }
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
                // The keyboard is hidden and the take-profit field loses focus before the tooltip
                // appears.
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
            // Tapping the account counter opens the account list, like the add button.
            R.id.tv_listCounter -> {
                binding.bAddUser.performClick()
            }
            R.id.bAddUser -> showAccountList()
            // The expiry field is not focusable, as set in onCreate, so a tap is the only way to
            // edit it, through the pickers.
            R.id.et_expiry -> showDatePicker()
            R.id.bExpiryDate ->
            {
                // Clearing the expiry makes it optional again, and validation is rerun.
                binding.etExpiry.setText("")
                checkPriceValid()
            }

            R.id.bSlTpTypeSelection -> {
                showToolTip(binding.bSlTpTypeSelection,
                    getString(R.string.this_toggle_to_switch_between_price_or_value_when_placing_sl_tp_orders))
            }
        }
    }

/**
 * Shows the account picker dialog, whose selection reaches the activity through the view model
 * observer.
 */
private fun showAccountList() {
        showProgressHUD()
        Log.e("showAccountList","showAccountList: show Progress");
        val dialog = UserListDialogFragment.newInstance()
        dialog.show(supportFragmentManager, dialog.tag)
        // DialogFragment.show commits the transaction asynchronously, so the HUD is hidden here
        // only if the dialog already reports itself visible.
        if(dialog.isVisible)
        {
            hideProgressHUD()
            Log.e("showAccountList","showAccountList: show hideProgressHUD");
        }
    }

    /**
     * Installs the hold-to-repeat behaviour of the plus and minus buttons. Amount steps use the
     * policy jump and the min/max in the current unit, for example a jump of 0.01 becomes 1000 in
     * quantity with a contract size of 100000. Price, SL and TP pass a step of 1 with no practical
     * bound. Without a policy nothing is installed.
     */
    private fun setupLongPressActions(){
        if(currencyPolicy == null){
            return
        }
        val counterAmtPlus = increaseIntegerOnTickAmount(binding.etAmount, if(isAtLotAmount()) currencyPolicy!!.jumpAmount else currencyPolicy!!.jumpAmount * mSymbol.contractSize, "+",
            if(isAtLotAmount()) currencyPolicy!!.maximumAmountPerDeal else currencyPolicy!!.maximumAmountPerDeal * mSymbol.contractSize)
        binding.bAmountAdd.setOnTouchListener { v, event ->
            // keep the parent from intercepting the held press
            v?.parent?.requestDisallowInterceptTouchEvent(true);
            when(event?.action) {
                // The press starts the repeating timer and releasing it cancels it.
                MotionEvent.ACTION_DOWN -> counterAmtPlus.start()
                MotionEvent.ACTION_UP -> counterAmtPlus.cancel()
            }
            // Passing the event on keeps the button's normal pressed state and click handling.
            v?.onTouchEvent(event) ?: true

        }

        val counterAmtMinus = increaseIntegerOnTickAmount(binding.etAmount, if(isAtLotAmount()) currencyPolicy!!.jumpAmount else currencyPolicy!!.jumpAmount * mSymbol.contractSize, "-",
            if(isAtLotAmount()) currencyPolicy!!.minimumAmountPerDeal else mSymbol.contractSize * currencyPolicy!!.minimumAmountPerDeal)
        binding.bAmountMinus.setOnTouchListener { v, event ->
            // keep the parent from intercepting the held press
            v?.parent?.requestDisallowInterceptTouchEvent(true);
            when(event?.action) {
                MotionEvent.ACTION_DOWN -> counterAmtMinus.start()
                MotionEvent.ACTION_UP -> counterAmtMinus.cancel()
            }
            v?.onTouchEvent(event) ?: true
        }


        val counterPricePlus = increaseIntegerOnTick(binding.etAtPrice, (1).toDouble(), "+", Double.MAX_VALUE)
        binding.bPriceAdd.setOnTouchListener { v, event ->
            // keep the parent from intercepting the held press
            v?.parent?.requestDisallowInterceptTouchEvent(true);
            when(event?.action) {
                MotionEvent.ACTION_DOWN -> counterPricePlus.start()
                MotionEvent.ACTION_UP -> counterPricePlus.cancel()
            }
            v?.onTouchEvent(event) ?: true
        }

        val counterPriceMinus = increaseIntegerOnTick(binding.etAtPrice, (1).toDouble(), "-", -Double.MAX_VALUE)
        binding.bPriceMinus.setOnTouchListener { v, event ->
            // keep the parent from intercepting the held press
            v?.parent?.requestDisallowInterceptTouchEvent(true);
            when(event?.action) {
                MotionEvent.ACTION_DOWN -> counterPriceMinus.start()
                MotionEvent.ACTION_UP -> counterPriceMinus.cancel()
            }
            v?.onTouchEvent(event) ?: true
        }

        val counterSlPlus = increaseIntegerOnTick(binding.etSl, 1.toDouble(), "+", Double.MAX_VALUE)
        binding.bSLAdd.setOnTouchListener { v, event ->
            // keep the parent from intercepting the held press
            v?.parent?.requestDisallowInterceptTouchEvent(true);
            when(event?.action) {
                MotionEvent.ACTION_DOWN -> counterSlPlus.start()
                MotionEvent.ACTION_UP -> counterSlPlus.cancel()
            }
            v?.onTouchEvent(event) ?: true
        }

        val counterSlMinus = increaseIntegerOnTick(binding.etSl, 1.toDouble(), "-", -Double.MAX_VALUE)
        binding.bSLMinus.setOnTouchListener { v, event ->
            // keep the parent from intercepting the held press
            v?.parent?.requestDisallowInterceptTouchEvent(true);
            when(event?.action) {
                MotionEvent.ACTION_DOWN -> counterSlMinus.start()
                MotionEvent.ACTION_UP -> counterSlMinus.cancel()
            }
            v?.onTouchEvent(event) ?: true
        }

        val counterTpPlus = increaseIntegerOnTick(binding.etTp, 1.toDouble(), "+", Double.MAX_VALUE)
        binding.bTPAdd.setOnTouchListener { v, event ->
            // keep the parent from intercepting the held press
            v?.parent?.requestDisallowInterceptTouchEvent(true);
            when(event?.action) {
                MotionEvent.ACTION_DOWN -> counterTpPlus.start()
                MotionEvent.ACTION_UP -> counterTpPlus.cancel()
            }
            v?.onTouchEvent(event) ?: true
        }

        val counterTpMinus = increaseIntegerOnTick(binding.etTp, 1.toDouble(),  "-", -Double.MAX_VALUE)
        binding.bTPMinus.setOnTouchListener { v, event ->
            // keep the parent from intercepting the held press
            v?.parent?.requestDisallowInterceptTouchEvent(true);
            when(event?.action) {
                MotionEvent.ACTION_DOWN -> counterTpMinus.start()
                MotionEvent.ACTION_UP -> counterTpMinus.cancel()
            }
            v?.onTouchEvent(event) ?: true
        }
    }

    /**
     * Returns a timer that, on each tick, focuses the field (which may first fill in a default)
     * and steps it through the view model toward the limit. The timer has an effectively endless
     * duration, so it runs until the touch listener cancels it.
     */
    private fun increaseIntegerOnTick(view: EditText, count: Double, type: String, limit: Double) : CountDownTimer {
        var countDownInterval = 100.toLong()
        return object: CountDownTimer(Long.MAX_VALUE, 100.toLong()) {
            override fun onTick(millisUntilFinished: Long) {
                focusEditText(view, true)
                // restart once the seconds within the current minute fall to 52 or below
                if (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(
                            millisUntilFinished
                        )
                    ) <= 52 && countDownInterval > 1) {
                    // The tick rate was fixed at 100 ms when the timer was built, so restarting
                    // does not change it. countDownInterval only limits the restarts to two: 100
                    // to 10 to 1.
                    countDownInterval /= 10.toLong()
                    this.start()
                }
                if (type == "+") {
                    // The view model performs the actual change, using the limit and the symbol.
                    viewModel.increaseInteger(view, limit, mSymbol)

                } else {
                    viewModel.decreaseInteger(view, limit, mSymbol)
                }
            }

            // Resets the restart budget should the timer ever run out.
            override fun onFinish() {
                countDownInterval = 100.toLong()
            }
        }
    }

    /**
     * Same repeating timer for the amount field. The constructor receives countDownInterval while
     * it is still 100, so the tick rate is again 100 ms.
     */
    private fun increaseIntegerOnTickAmount(view: EditText, count: Double, type: String, limit: Double) : CountDownTimer {
        var countDownInterval = 100.toLong()
        return object: CountDownTimer(Long.MAX_VALUE, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                focusEditText(view, true)
                // restart once the seconds within the current minute fall to 52 or below
                if (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                    ) <= 52 && countDownInterval > 1) {
                    countDownInterval /= 10.toLong()
                    this.start()
                }
                if (type == "+") {
                    viewModel.increaseInteger(view, limit, mSymbol)

                } else {
                    viewModel.decreaseInteger(view, limit, mSymbol)
                }
            }

            override fun onFinish() {
                countDownInterval = 100.toLong()
            }
        }
    }

    /**
     * Shows the HUD and runs newMarketCoroutine on a new main-thread scope. That scope is not
     * lifecycleScope, so leaving the screen does not cancel it.
     */
    private fun newMarket(marketForm : ArrayList<DataModel.MarketForm>, v: View) {
        showProgressHUD()
        CoroutineScope(Dispatchers.Main).launch {
                newMarketCoroutine(marketForm, this@DoTradeActivity, v)
            }
    }


    /**
     * Asks a physical account to confirm the first form's side, amount and symbol. Yes sends it,
     * after setting the close-alert flag for a sell, and No re-enables the button that onClick
     * disabled.
     */
    private fun showTradeConfirmAlert(marketForm : ArrayList<DataModel.MarketForm>, symbol: Symbol, v: View) {

        val action = if(marketForm[0].posType == 1) getString(R.string.trade_buy) else getString(R.string.trade_sell)
        val message = String.format(getString(R.string.trade_confirm), action, AppManager.getInstance().formatAmount(marketForm[0].posAmount), symbol.name);
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.btn_confirmation))
            .setMessage(message)
            .setPositiveButton(getString(R.string.btn_yes)) { dialog, which ->
                dialog.cancel()
                if (marketForm[0].posType == 2) {
                    AppManager.getInstance().setShowCloseAlert(true)
                }
                newMarket(marketForm, v)
            }.setNegativeButton(getString(R.string.btn_no)) { dialog, which ->
                v.isEnabled = true
            }.show()
    }

    /**
     * Group confirmation for market orders on several accounts. The side check uses the first
     * form, since all of them share the same side.
     */
    private fun showMultiTradeNewMarketAlert(marketForm : ArrayList<DataModel.MarketForm>, v: View) {

            val message = getString(R.string.multiple_trade_confirm)
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.btn_confirmation))
                .setMessage(message)
                .setPositiveButton(getString(R.string.btn_yes)) { dialog, which ->
                    dialog.cancel()
                    if (marketForm[0].posType == 2) {
                        AppManager.getInstance().setShowCloseAlert(true)
                    }
                    newMarket(marketForm, v)
                }.setNegativeButton(getString(R.string.btn_no)) { dialog, which ->
                    v.isEnabled = true
                }.show()
    }

    /**
     * Shows the HUD and sends the entry forms through newEntryFormCoroutine on a new main-thread
     * scope.
     */
    fun newEntryForm(entryForm: ArrayList<DataModel.EntryOrderForm>, v: View) {
        showProgressHUD()
        CoroutineScope(Dispatchers.Main).launch { newEntryFormCoroutine(entryForm, this@DoTradeActivity, v) }
    }

    /**
     * Group confirmation for pending orders on several accounts. No re-enables the place button.
     */
    private fun showMultiTradeNewEntryAlert(entryForm: ArrayList<DataModel.EntryOrderForm>, v: View) {
            val message = getString(R.string.multiple_trade_confirm)

       AlertDialog.Builder(this)
               .setTitle(getString(R.string.btn_confirmation))
               .setMessage(message)
               .setPositiveButton(getString(R.string.btn_yes)) { dialog: DialogInterface, _: Int ->
           dialog.cancel()
                  newEntryForm(entryForm, v)
        }
        .setNegativeButton(getString(R.string.btn_no)) { _: DialogInterface, _: Int ->
                    v.isEnabled = true
        }.show()
    }



    /**
     * Shows a balloon under the anchor that disappears after three seconds and is tied to the
     * activity lifecycle. A null or empty message shows nothing.
     */
    private fun showToolTip(view: View?, message: String?){
        if(!message.isNullOrEmpty()){

            val builder = Balloon.Builder(this)
                    .setArrowSize(10)
                    .setWidth(Integer.MIN_VALUE)
                    .setHeight(Integer.MIN_VALUE)
                    .setPadding(8)
                    .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                    .setCornerRadius(4f)
                    .setAlpha(0.9f)
                    .setText(message)
                    .setTextColorResource(R.color.white)
                    .setTextIsHtml(false)
                    .setAutoDismissDuration(3000L)
                    .setBackgroundColorResource(R.color.color_blue_700)
                    .apply { onBalloonClickListener?.let { setOnBalloonClickListener(it) } }
                    .setBalloonAnimation(BalloonAnimation.FADE)
                    .apply { setLifecycleOwner(lifecycleOwner) }
                    .build()

            if (view != null) {
                builder.showAlignBottom(view)
            }
        }
    }

    /**
     * Estimates how many lots free margin would buy. Example: balance 10000, credit 0 and used
     * margin 2000 leave 8000; with percentage margin of 1% on ask 1.2 and a contract size of
     * 100000 each lot needs 1200, giving about 6.67 lots. Negative results are shown as 0.
     */
    private fun getMaxBuyAmount(symbol: Symbol): String {

        if(currencyPolicy == null)
            return ""

        val free_margin = FSRepository.mFs.balance + FSRepository.mFs.credit - FSRepository.mFs.usedMargin

        // Margin type 1 is a fixed amount per lot; otherwise it is the given percentage of the ask
        // times the contract size.
        val margin = if (currencyPolicy!!.requiredMarginTypeId == 1) {
            currencyPolicy!!.requiredMargin
        }
        else{
            symbol.askWithSpread*(symbol.contractSize)*((currencyPolicy!!.requiredMargin)/100)
        }
        var maxLot = free_margin/margin

        if(maxLot < 0.0)
            maxLot = 0.0

        return AppManager.getInstance().formatAmount(UtilsGeneral.roundOffDecimal(maxLot)!!)
    }

    /**
     * Returns the amount of the last net buy deal on this symbol, rounded and formatted, or an
     * empty string when there is none. Callers read the empty string as "selling not available".
     */
    private fun getMaxSellAmount(symbol: Symbol): String {
        var max_amount = ""
        AppManager.getInstance().buyNetDeals.findLast{netDeal -> netDeal.symbol!!.id == symbol.id}?.let{
            max_amount = AppManager.getInstance().formatAmount(UtilsGeneral.roundOffDecimal(UtilsGeneral.doubleOrZero(it.amount))!!)
        }

        return max_amount
    }



    /**
     * The comment field finishes input where it is the last field, and moves on where more fields
     * follow. The take-profit field always finishes.
     */
    private fun setEditTextImeOptions() {

        when (mActionType) {
            ActionType.NEW_TRADE, ActionType.CLOSE_POSITION, ActionType.CLOSE_BY_HEDGE -> {
                binding.etComment.imeOptions = EditorInfo.IME_ACTION_DONE
            }
            else -> {
                binding.etComment.imeOptions = EditorInfo.IME_ACTION_NEXT
            }
        }
        binding.etTp.imeOptions = EditorInfo.IME_ACTION_DONE

    }


    /**
     * Gives a field the default-filling focus behaviour on focus and on click. The touch handler
     * lets the field process the touch, then restores its input type and consumes the event.
     * Keyboard suggestions are turned off.
     */
    fun registerEditText(et: EditText) {

        et.setOnFocusChangeListener { _, hasFocus -> focusEditText(et, hasFocus) }

        et.setOnClickListener { focusEditText(et, true) }

        // Let the field handle the touch itself while keeping its input type unchanged
        et.setOnTouchListener { v, event ->
            val et = v as EditText
            val inputType = et.inputType
            et.onTouchEvent(event)
            et.inputType = inputType
            true
        }
        val inputType = et.inputType
        et.inputType = inputType or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    }

    // Fills an empty field with a default value when it gains focus, based on the symbol,
    // the currency policy and the limit type.
    fun focusEditText(et: EditText?, hasFocus: Boolean) {
        // Every branch needs the policy, so a missing one shows the toast and nothing is filled.
        try {
            val currencyPolicy = this.currencyPolicy
            if (currencyPolicy == null) {
                showAlertNoPolicy()
                return
            }
            val limitId = currencyPolicy.limitOffsetTypeId
            val stopId = currencyPolicy.stopOffsetTypeId
            when {
                // An empty amount field receives the policy minimum on focus.
                et == binding.etAmount && hasFocus -> {
                    if (binding.etAmount.text.length == 0) {
                        try {
                            setAmountValue(currencyPolicy.minimumAmountPerDeal)
                        } catch (e: Exception) {
                            firebaseRecordException(e)
                            Log.e("error", e.toString())
                        }
                    }
                }
                et == binding.etAtPrice && hasFocus -> {
                    // Default prices also need the symbol's own policy, and the branch returns
                    // quietly when it is missing.
                    val mCurPolicy = mSymbol.currencyPolicy ?: return
                    if ((binding.etAtPrice.text.length) == 0) {
                        // An empty price gets the first valid value for the order type, for
                        // example a buy limit with ask 1.20000, 5 digits and a limit offset of 20
                        // starts at 1.19980. With offset type 2 the high/low replaces the quote.
                        if (getLimitType() == LimitType.BUY_LIMIT.value) {

                            binding.etAtPrice.setText(
                                mSymbol.formatPrice(
                                    mSymbol.askWithSpread - currencyPolicy.limitOffset/ 10.0.pow(
                                        mSymbol.decimalDigits.doubleOrZero()
                                    )
                                )
                            )

                            if (limitId == 2) {
                                binding.etAtPrice.setText(
                                    mSymbol.formatPrice(
                                        mSymbol.low - currencyPolicy.limitOffset / 10.0.pow(
                                            mSymbol.decimalDigits.doubleOrZero()
                                        )
                                    )
                                )
                            }
                        } else if (getLimitType() == LimitType.BUY_STOP.value) {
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
                        } else if (getLimitType() == LimitType.SELL_LIMIT.value) {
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
                        } else if (getLimitType() == LimitType.SELL_STOP.value) {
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

                        // With a positive entry price, the default stop sits one stop offset
                        // beyond it: below for buy orders, above for sell orders.
                        if(binding.etAtPrice.text.length>0 && !binding.etAtPrice.text.toString().equals(".",true) && binding.etAtPrice.text.toString().doubleOrZero()>0){
                            val at_price = binding.etAtPrice.text.toString().doubleOrZero()
                            if(getLimitType() == LimitType.BUY_LIMIT.value || getLimitType() == LimitType.BUY_STOP.value){
                                et.setText(
                                    mSymbol.formatPrice(
                                        at_price - mCurPolicy.stopOffset / 10.0.pow(
                                            mSymbol.decimalDigits.doubleOrZero()
                                        )
                                    )
                                )
                            }else if(getLimitType() == LimitType.SELL_LIMIT.value || getLimitType() == LimitType.SELL_STOP.value){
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
                            // On a managed position the default stop starts one stop offset from
                            // the closing quote, or from the high/low with offset type 2.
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
                                // In price mode a new market trade takes the displayed bid as the
                                // stop default. The take-profit branch below takes the displayed
                                // ask.
                                if (binding.rgSlTpType.checkedRadioButtonId == R.id.rAtPrice) {
                                    val sl = binding.tvBidVal.text.toString()
                                    if (sl.isNotEmpty()) et.setText(sl)
                                } else {
                                    val buySell: Boolean = fetchIsBuy()
                                    val text =
                                        if (buySell) mSymbol.askWithSpread else mSymbol.bidWithSpread
                                    // Both price arguments are the same quote, so the price
                                    // difference is zero and the value default is 0, formatted
                                    // with 2 decimals.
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

                        // Take-profit defaults mirror the stop-loss ones with the limit offset and
                        // the opposite directions.
                        if(binding.etAtPrice.text.length>0 && !binding.etAtPrice.text.toString().equals(".",true) && binding.etAtPrice.text.toString().doubleOrZero()>0){
                            val at_price = binding.etAtPrice.text.toString().doubleOrZero()
                            if(getLimitType() == LimitType.BUY_LIMIT.value || getLimitType() == LimitType.BUY_STOP.value){
                                et.setText(
                                    mSymbol.formatPrice(
                                        at_price + mCurPolicy.limitOffset / 10.0.pow(
                                            mSymbol.decimalDigits.doubleOrZero()
                                        )
                                    )
                                )
                            }else if(getLimitType() == LimitType.SELL_LIMIT.value || getLimitType() == LimitType.SELL_STOP.value){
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
                    // Other fields only need the symbol's policy check; they have no default to
                    // fill in.
                    if (mSymbol.currencyPolicy == null) return
                }
            }
            // The cursor goes to the end, so typing continues after any filled-in default.
            et?.let { it.setSelection(it.text.length) }
        } catch (e: Exception) {
            // Any failure while filling defaults is logged and reported rather than ending the
            // screen.
            e.printStackTrace()
            firebaseRecordException(e)
        }
    }

    /**
     * Shows what the entered stop-loss means in the other unit: in price mode the P/L value at
     * that price, in value mode the price that value implies. Both sides are computed from a base
     * price chosen per action type and stored for getSLValue. The label shows the side or sides
     * relevant to the action.
     */
    private fun setEstimateSlValues() {
        if (!this::mSymbol.isInitialized) {
            Log.w("setEstimateSlValues", "mSymbol is not initialized.")
            return
        }
        val slTextValue = binding.etSl.text.toString().run {
            UtilsGeneral.doubleOrZero(this)
        }
        if (binding.etSl.text.toString().isEmpty()){
            binding.tvSlEstimate.text = ""
            Log.w("setEstimateSlValues", "slTextValue is not valid: $slTextValue")
            return
        }
        val bidWithSpread = when (mActionType) {
            // A pending new trade uses the typed entry price and a market trade the live quote.
            // Managed positions use posPrice, and order edits use orderOpenPrice.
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

        // Without a positive base price there is nothing to estimate from, so the label is cleared
        // and the stored estimates keep their previous values.
        if (askWithSpread <= 0 || bidWithSpread <= 0) {
            binding.tvSlEstimate.text = ""
            Log.w("setEstimateSlValues", "askWithSpread or bidWithSpread is not valid: ask=$askWithSpread, bid=$bidWithSpread")
            return
        }

        // Buy/sell direction used for the estimate computed from the ask price
        val isBuyForBuyEstimate = when (mActionType) {
            // The side flags follow the ticket's own side for existing tickets. A new trade always
            // computes a buy estimate and a sell estimate.
            ActionType.MANAGE_POSITION -> mBuySellType == 1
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

        // calculateEstSlValue checks the mode again, so in price mode both lines become P/L
        // values. Example: buy, ask 1.2000, SL 1.1950, 1 lot, contract size 100000, direct
        // calculation and base reference give (1.1950 - 1.2000) x 100000 = -500.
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
                     // In price mode a market stop below the ask can only belong to a buy and one
                     // above the bid only to a sell. With ask 1.2002 and bid 1.2000, 1.1990 shows
                     // the buy line, 1.2010 the sell line, and 1.2001 neither.
                     if (!isSlTpAtPrice()) {
                        "${estimatedSlToValueApplyForBuyDecorated}\n${estimatedSlToValueApplyForSellDecorated}"
                    } else if (slTextValue < askWithSpread) {
                        estimatedSlToValueApplyForBuyDecorated
                    } else if (slTextValue > bidWithSpread) {
                        estimatedSlToValueApplyForSellDecorated
                    } else ""
                } else {
                    // For a pending new trade the checked order type picks the line.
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

    /**
     * Price mode turns the stop price into a P/L value and value mode turns the value into a
     * price.
     */
    private fun calculateEstSlValue(isBuy: Boolean, spreadValue: Double,
                                    slTextValue: Double): Double {
        return if (isSlTpAtPrice()) calculateSLTPProfitLoss(isBuy, spreadValue, slTextValue)
        else reverseCalculateSLTPPrice(isBuy, spreadValue, slTextValue)
    }

    /**
     * Take-profit counterpart of setEstimateSlValues. The base is the live quote in market mode
     * and the typed entry price otherwise, whatever the action type, and the buy and sell sides
     * are fixed. Estimates are stored before the base is checked, so getTPValue sees them even
     * when the label is cleared.
     */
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
                    // In price mode a take-profit above the ask points to a buy and one below the
                    // bid to a sell. In value mode both lines are shown.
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
                // Existing tickets show the line for their own side.
                if (mBuySellType == 1) {
                    estimatedTpToValueApplyForBuyDecorated
                } else estimatedTpToValueApplyForSellDecorated
            }
        }

        binding.tvTpEstimate.text = finalFormattedTextForTp
    }

    /**
     * Take-profit version of calculateEstSlValue, with the same mode switch.
     */
    private fun calculateEstTpValues(isBuy: Boolean, spreadValue: Double, tpTextValue: Double) : Double {
        return if (isSlTpAtPrice()) calculateSLTPProfitLoss(isBuy, spreadValue, tpTextValue)
        else reverseCalculateSLTPPrice(isBuy, spreadValue, tpTextValue)
    }

    /**
     * P/L of moving from openPrice to slTpPrice: (close - open) x lots x contract size x
     * conversion rate, negated for a sell. The rate is 1 for reference currency 1, otherwise the
     * reference symbol's bid for a buy or ask for a sell, inverted unless refDirectCalculation. A
     * missing reference symbol gives 0 and so a P/L of 0.
     */
    fun calculateSLTPProfitLoss(buySell: Boolean, openPrice: Double,
                                slTpPrice: Double): Double {
        var openPr = openPrice
        var tpPr = slTpPrice
        val mInLotAmount = this.mInLotAmount
        val buySellVal = if (buySell) 1 else 2
        val contractSize = this.mSymbol.contractSize
        val directCalculation = this.mSymbol.directCalculation
        val isRefDirectCalculation = this.mSymbol.refDirectCalculation
        val isRefCurrencyBase: Boolean = this.mSymbol.referenceCurrencyId == 1
        var refSymTickPrice = 1.0
        if (!isRefCurrencyBase) {
            val refSymbol = this.mSymbol.refSymbol
            if (refSymbol != null) {
                refSymTickPrice = refSymbol.bidWithSpread
                if (buySellVal == 2) {
                    refSymTickPrice = refSymbol.askWithSpread
                }
            } else {
                refSymTickPrice = 0.0
            }
        }
        // Indirectly quoted symbols are calculated on reciprocal prices
        if (!directCalculation && tpPr != 0.0) {
            // Indirect symbols compare reciprocal prices. Open 1.25 and target 1.0 become 0.8 and
            // 1.0, a difference of 0.2 before scaling. A zero target is left alone so it is never
            // inverted.
            tpPr = 1 / tpPr
            openPr = 1 / openPr
        }
        // Both branches use the same formula, because the inversion for indirect symbols has
        // already been done above.
        return if (directCalculation) {
            val plVal: Double = (if (isRefDirectCalculation || refSymTickPrice == 0.0) refSymTickPrice else 1 / refSymTickPrice) *
                (tpPr - openPr) * mInLotAmount * contractSize
            if (buySellVal == 2) plVal * -1.0 else plVal
        } else {
            val plVal: Double = (if (isRefDirectCalculation || refSymTickPrice == 0.0) refSymTickPrice else 1 / refSymTickPrice) *
                (tpPr - openPr) * mInLotAmount * contractSize
            if (buySellVal == 2) plVal * -1.0 else plVal
        }
    }

    /**
     * Inverse of calculateSLTPProfitLoss: the price at which the position would show orderPL. The
     * P/L per unit of price is rate x lots x contract size, and the price is open + PL / that for
     * a buy or open - PL / that for a sell. Example: 1 lot, contract 100000, rate 1, buy from
     * 1.2000 with -50 gives 1.1995.
     */
    fun reverseCalculateSLTPPrice(buySell: Boolean, openPr: Double, orderPL: Double): Double {
        var openPr = openPr
        var tickPr: Double
        val mInLotAmount = this.mInLotAmount
        val buySellVal = if (buySell) 1 else 2
        val contractSize = this.mSymbol.contractSize
        val directCalculation = this.mSymbol.directCalculation
        val isRefDirectCalculation = this.mSymbol.refDirectCalculation
        val isRefCurrencyBase: Boolean = this.mSymbol.referenceCurrencyId == 1
        var refSymTickPrice = 1.0
        if (!isRefCurrencyBase) {
            val refSymbol = this.mSymbol.refSymbol
            if (refSymbol != null) {
                refSymTickPrice = refSymbol.bidWithSpread
                if (buySellVal == 2) {
                    refSymTickPrice = refSymbol.askWithSpread
                }
            } else {
                refSymTickPrice = 0.0
            }
        }
        // Indirect symbols work on the reciprocal open price and invert the result again at the
        // end.
        if (!directCalculation) {
            if (openPr != 0.0) {
                openPr = 1 / openPr
            }
        }

        if (!isRefDirectCalculation) {
            if (refSymTickPrice != 0.0) {
                refSymTickPrice = 1 / refSymTickPrice
            }
        }
        // With zero lots the divisor is 0, so the result is Infinity or NaN. The finite guards on
        // mSlPrice and mTpPrice and the NaN checks in onCheckedChanged absorb it.
        if (directCalculation) {
            tickPr = refSymTickPrice * mInLotAmount * contractSize
            tickPr = if (buySellVal == 1) openPr + orderPL / tickPr
            else openPr - orderPL / tickPr
        } else {
            tickPr = refSymTickPrice * mInLotAmount * contractSize
            tickPr = if (buySellVal == 1) openPr + orderPL / tickPr
            else openPr - orderPL / tickPr
            // This branch runs only for indirect symbols, so the result is inverted back into a
            // quote, with 0 kept as 0.
            return if (directCalculation) tickPr else if (tickPr == 0.0) 0.0 else 1 / tickPr
        }
        return tickPr
    }

    /**
     * Shows the amount in the other unit under the field: in lot mode the quantity (0.5 lots x
     * 100000 = 50000), in quantity mode the lots (50000 / 100000 = 0.5). A zero or negative
     * quantity shows 0 lots.
     */
    private fun setEstAmountText() {
        val isEstimateInLot = isAtLotAmount()
        if (isEstimateInLot) {
            val amount = (mInLotAmount * mSymbol.contractSize)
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

    /**
     * The two toggles are read from the radios themselves, so they stay correct even after the
     * stored preferences change.
     */
    private fun isAtLotAmount(): Boolean {
        return binding.rAtLot.isChecked
    }

    private fun isSlTpAtPrice(): Boolean {
        return binding.rAtPrice.isChecked
    }

    /**
     * Observer callback from JedisClient. A String argument must parse as JSON, otherwise the
     * exception is caught and logged. A list argument triggers a full repaint. Margins are
     * recalculated only when a margin type is 2, since only that formula uses the quote. The
     * free-margin label is refreshed on every call.
     */
    override fun update(o: Observable?, arg: Any?) {
        try {
            if (arg != null) {
                if (arg is String) {
                    JSONObject(arg)
                } else if (arg is ArrayList<*>) {
                    setContent()
                }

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

        // The observer can only need the binding here, so the label is written only after onCreate
        // has set it.
        if (this::binding.isInitialized) {
            binding.tvAvailableMarginValue.text = AppManager.instance.formatMoney(FSRepository.mFs.freeMargin)
        }
    }

    /**
     * Splits a price into three sizes: the leading part at 0.66, the middle at full size and the
     * last digit at 0.5. "1.23456" becomes "1.23", "45" and "6", and "123.45" becomes "12", "3.4"
     * and "5". Prices of two characters or fewer, and three-character ones containing a dot, stay
     * plain. Empty text shows "0.00".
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
                // When the dot is second to last, as in "12.5", the small tail becomes ".5" and
                // the middle "12".
                val firstSpan = if (price.indexOf('.') == priceLength - 2) priceLength - 2 else priceLength - 1
                val secondSpan = if (firstSpan - 2 <= price.indexOf('.') && price.indexOf('.') < firstSpan) firstSpan - 3 else firstSpan - 2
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
     * Shows the required buy and sell margin for the current amount. Type 1 is amount x fixed
     * margin, for example 0.5 x 1000 = 500. Type 2 is amount x contract x percent x reference rate
     * x displayed quote, for example 0.5 x 100000 x 1% x 1 x 1.2 = 600. Free margin is written
     * too.
     */
    private fun setupRequiredMargin() {
        currencyPolicy?.let {
            // The quotes are parsed back from the labels, which setContent formats with a US
            // locale so the text parses as a number.
            val askPrice = if (!binding.tvAskVal.text.isNullOrBlank()) UtilsGeneral.doubleOrZero(binding.tvAskVal.text.toString()) else 0.0
            val bidPrice = if (!binding.tvBidVal.text.isNullOrBlank()) UtilsGeneral.doubleOrZero(binding.tvBidVal.text.toString()) else 0.0

            // Reference currency ids above 1 convert through the reference symbol, and a missing
            // one gives a rate of 0. Inverting a 0 rate for an indirect reference gives Infinity.
            var bidRateFromSpread = if (mSymbol.referenceCurrencyId > 1) mSymbol.refSymbol?.bidWithSpread ?: 0.0 else 1.0
            var askRateFromSpread = if (mSymbol.referenceCurrencyId > 1) mSymbol.refSymbol?.askWithSpread ?: 0.0 else 1.0
            if (!mSymbol.refDirectCalculation) {
                bidRateFromSpread = 1 / bidRateFromSpread
                askRateFromSpread = 1 / askRateFromSpread
            }

            val contractSize = mSymbol.contractSize
            val QTY = mInLotAmount

            if (it.requiredMarginTypeId == 1) {
                val buyAmount = (QTY * it.requiredMargin)
                binding.tvBuyRequiredMarginValue.text = AppManager.instance.formatMoney(buyAmount)
            } else if (it.requiredMarginTypeId == 2) {
                val buyAmount = (QTY * contractSize * (it.requiredMargin / 100) * askRateFromSpread * askPrice)
                binding.tvBuyRequiredMarginValue.text = AppManager.instance.formatMoney(buyAmount)
            }

            if (it.sellRequiredMarginType == 1) {
                val sellAmount = (QTY * it.sellRequiredMargin)
                binding.tvSellRequiredMarginValue.text = AppManager.instance.formatMoney(sellAmount)
            } else if (it.sellRequiredMarginType == 2) {
                val sellAmount = (QTY * contractSize * (it.sellRequiredMargin / 100) * bidRateFromSpread * bidPrice)
                binding.tvSellRequiredMarginValue.text = AppManager.instance.formatMoney(sellAmount)
            }

            binding.tvAvailableMarginValue.text = AppManager.instance.formatMoney(FSRepository.mFs.freeMargin)
        }
    }

    /**
     * The server setting hides SL/TP everywhere. Otherwise entry orders hide them when the public
     * setting disables SL/TP on entries.
     */
    private fun visibleSltp(isEntry: Boolean) {
        val hideSLTP = ServersRepository.currentServer.hideSLTP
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
     * Market counterpart of visibleSltp, using the server's market-only hiding flag.
     */
    private fun visibleSltpMarket() {
        val hideSLTP = ServersRepository.currentServer.hideSLTP
        if (hideSLTP) {
            binding.clSl.visibility = View.GONE
            binding.clTp.visibility = View.GONE
            binding.clRgSLTPtype.visibility = View.GONE
        } else {
            val hideSLTPOnMarket = ServersRepository.currentServer.hideSLTPOnMarket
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

    /**
     * When the server hides the toggles, the stored choices are removed and lots and price mode
     * are forced. Checking those radios can fire onCheckedChanged and convert the amount already
     * in the field.
     */
    private fun visibleHideValueToggles() {
        val hideValueToggles = ServersRepository.currentServer.hideValueToggles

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

    private fun saveAmountSltpType() {
        // Runs on a background dispatcher, reading the two radio states and handing them to the
        // two-argument overload.
        CoroutineScope(Dispatchers.IO).launch {
            // 1 when the amount is given in lots, otherwise 2
            val amountType = if (isAtLotAmount()) 1 else 2

            // 1 when SL/TP are given as prices, otherwise 2
            val stopLossTakeProfitType = if (isSlTpAtPrice()) 1 else 2


            // The inner async result is never awaited, so nothing here waits for the save to
            // finish.
            async { saveAmountSltpType(amountType, stopLossTakeProfitType) }
        }
    }

    /**
     * Decides the side for conversions and defaults. A market new trade is always treated as buy,
     * a pending one by its checked order type, and close, manage and hedge actions by
     * mBuySellType. Order edits fall back to buy.
     */
    fun fetchIsBuy(): Boolean {
        return when (mActionType) {
            ActionType.NEW_TRADE -> {
                if (mMarketState) true else getLimitType() == LimitType.BUY_LIMIT.value || getLimitType() == LimitType.BUY_STOP.value
            }
            ActionType.CLOSE_POSITION, ActionType.MANAGE_POSITION,ActionType.CLOSE_BY_HEDGE -> {
                mBuySellType == 1
            }
            else -> true
        }
    }

    /**
     * Price mode returns the typed stop, and value mode the stored estimate, which
     * setEstimateSlValues computed from the last text while price mode was active.
     */
    fun getSLValue(isBuy: Boolean):Double{
        return if(isSlTpAtPrice()) {
            UtilsGeneral.doubleOrZero(binding.etSl.text.toString())
        } else{
            getEstimatedSLValue(isBuy)
        }?:0.0
    }
    /**
     * Take-profit version of getSLValue.
     */
    fun getTPValue(isBuy: Boolean) :Double{
        return if(isSlTpAtPrice()) {
            UtilsGeneral.doubleOrZero(binding.etTp.text.toString())
        } else{
            getEstimatedTPValue(isBuy)
        }?:0.0
    }

    /**
     * Returns the last stored estimate for the side. Both start at 0.0 until an estimate runs.
     */
    fun getEstimatedSLValue(isBuy: Boolean): Double?{
        return (if (isBuy) estimatedSlForBuy else estimatedSlForSell)
    }
    fun getEstimatedTPValue(isBuy: Boolean): Double?{
         return (if (isBuy) estimatedTpForBuy else estimatedTpForSell)
    }
}
