package com.lanredor.arktrader.view

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.RadioGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.global.ActionType
import com.lanredor.arktrader.data.global.AppConfig
import com.lanredor.arktrader.data.model.CurrencyPolicy
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.data.model.Trade
import com.lanredor.arktrader.data.model.User
import com.lanredor.arktrader.data.repository.AmountUnitRepository
import com.lanredor.arktrader.data.repository.CurrencyPolicyRepository
import com.lanredor.arktrader.data.repository.SymbolsRepository
import com.lanredor.arktrader.databinding.ActivityDoTradeBinding
import com.lanredor.arktrader.utils.UtilsGeneral
import com.lanredor.arktrader.view.viewmodel.DoTradeViewModel
import java.util.Observer

/**
 * A single trade screen driven by ActionType. The activity itself handles its radio groups and
 * button clicks.
 */
class DoTradeActivity : BaseActivity(), Observer, RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    lateinit var binding: ActivityDoTradeBinding
    private var currencyPolicy: CurrencyPolicy? = null
    private var isManagedOrder = false
    private var mBuySellType = 0
    private var mHedgeAmount = 0.0
    private var mInLotAmount = 0.0
    private lateinit var mSymbol: Symbol
    private var mSymbolId = 0
    private var mTicketId = 0L
    private var mTradeType = 0
    private var posPrice = 0.0
    private var position: Trade? = null
    private var mActionType = ActionType.NEW_TRADE
    private var mHedgeTicketID = "0"
    private val userlist = ArrayList<User>()
    private var selectedList: ArrayList<User>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, so its settings are in place before the base activity's
        // own setup runs.
        AppConfig.setActivityModes(this)
        super.onCreate(savedInstanceState)
        binding = ActivityDoTradeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProviders.of(this).get(DoTradeViewModel::class.java)

        if (intent.extras != null) {
            mActionType = ActionType.from(intent.getIntExtra("ActionType", 0))
            mInLotAmount = intent.getDoubleExtra("Amount", 0.0)
            mSymbolId = intent.getIntExtra("SymbolId", 2)
            posPrice = intent.getDoubleExtra("posPrice", 0.0)
            mTradeType = intent.getIntExtra("TradeType", 0)
            mBuySellType = intent.getIntExtra("BuySell", 1)
            mTicketId = intent.getLongExtra("TicketId", 1L)
            isManagedOrder = intent.getBooleanExtra("IsManagedOrder", false)
            binding.atvSymbol.setText(intent.getStringExtra("SymbolName"))

            // The empty Symbol fallback keeps the lateinit mSymbol initialized for an unknown id.
            // It is only assigned inside this extras branch, and the ticket listener reads it.
            mSymbol = SymbolsRepository.getSymbolById((mSymbolId)) ?: Symbol()
            currencyPolicy = CurrencyPolicyRepository.getCurrencyPolicyById(mSymbolId)

            setupScriptField()
        }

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
        selectedList?.clear()
        userlist.forEach {
            it.isSelected = false
        }
        userlist.find { it.id == AppManager.getInstance().loggedInUserId }?.run {
            this.isSelected = true
        }
        selectedList = ArrayList(userlist.filter {
            it.isSelected
        })
        // selectedList was assigned just above, so it is non-null here.
        viewModel.setSelectedAccounts(selectedList!!)

        // Extra accounts can only be added to a new trade, and only when there is more than one
        // account to pick from.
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
                if(item.equals("N/A",true) || item.equals("",true)){
                    // "N/A" or an empty entry leaves mHedgeAmount unchanged, so the amount below
                    // is computed from the previous ticket's value, or 0.0 if none was picked.
                    mHedgeTicketID = item
                }else{
                    // Entries must hold ':', '(', ',' and ')' in that order, or substring throws.
                    // For "Ticket: 1234 (Buy, 5000)" the ticket id is "1234" and the hedge amount
                    // is 5000.0, since each +2 skips the marker and the space after it.
                    mHedgeTicketID = item.substring(item.indexOf(":")+2,item.indexOf("(")).trim()
                    mHedgeAmount = UtilsGeneral.doubleOrZero(item.substring(item.indexOf(",")+2,item.indexOf(")")).trim())
                }

                if(!item.equals("N/A",true) && !item.equals("",true)) {
                    Toast.makeText(ATraderApp.currentActivity(), "Selected: $item", Toast.LENGTH_LONG)
                        .show()
                }
                var factor = AmountUnitRepository.getAmountUnitFactor(mSymbol.amountUnitId)!!
                // A zero factor would divide by zero, so it falls back to 1.0. The !! above throws
                // if the unit id has no factor.
                if (factor == 0.0) factor = 1.0
                // Uses the smaller of the lot amount and the hedge amount, converted to display
                // units. With a lot amount of 5000, a hedge of 2000 and a factor of 1000, this
                // sets 2.0.
                var amount = (if(getMInLotAmount()>mHedgeAmount) mHedgeAmount else getMInLotAmount()) / factor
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
        // The expiry field takes no focus and no keyboard input, so it can only be set through its
        // click handler.
        binding.etExpiry.isFocusable = false
        binding.etExpiry.isFocusableInTouchMode = false
        binding.etExpiry.inputType = 0

        binding.etAmount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // The lot amount is updated first, because the estimates, validity checks and
                // margin below read it. SL and TP values are recomputed only for fields that hold
                // text. When both are filled, the SL and TP prices are computed twice.
                setAtLotAmount()
                setEstAmountText()
                checkAmountValid()
                if (mActionType == ActionType.CLOSE_POSITION) {
                    setCloseBtnTitle()
                }
                setupRequiredMargin()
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

        binding.etSl.addTextChangedListener(object : TextWatcher {
            var timer: CountDownTimer? = null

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

        registerEditText(binding.etAmount)
        registerEditText(binding.etAtPrice)
        registerEditText(binding.etSl)
        registerEditText(binding.etTp)

        // Fully qualified because java.util.Observer is imported under the same simple name. Keeps
        // selectedList and the counter in step with the view model.
        viewModel.selectedAccounts.observe(this, androidx.lifecycle.Observer {
            selectedList = it
            binding.tvListCounter.text = it.size.toString()
        })
    }

}
