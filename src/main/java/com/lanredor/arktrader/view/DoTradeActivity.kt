package com.lanredor.arktrader.view

import android.view.View
import android.widget.RadioGroup
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.global.ActionType
import com.lanredor.arktrader.data.model.CurrencyPolicy
import com.lanredor.arktrader.data.model.DataModel
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.data.model.Trade
import com.lanredor.arktrader.data.model.User
import com.lanredor.arktrader.data.repository.UserRepository
import com.lanredor.arktrader.databinding.ActivityDoTradeBinding
import com.lanredor.arktrader.view.viewmodel.DoTradeViewModel
import java.math.BigDecimal
import java.util.Observer

class DoTradeActivity : BaseActivity(), Observer, RadioGroup.OnCheckedChangeListener,
    View.OnClickListener {
    internal lateinit var binding: ActivityDoTradeBinding

    lateinit var viewModel: DoTradeViewModel

    private var mAtPrice: Double = 0.toDouble()

    var orderOpenPrice:Double = 0.0
    private var orderSLPrice:Double = 0.0
    private var orderTPPrice:Double = 0.0

    internal var lastPrice: Double = 0.toDouble()
    private var posPrice: Double = 0.toDouble()

    // Non-finite amounts read as 0.0; otherwise trailing zeros are stripped
    private var mInLotAmount: Double = 0.toDouble()
        get() {
            return if (!field.isInfinite() && !field.isNaN() && !field.isNaN()) {
                // Building the BigDecimal from toString() keeps the decimal as printed, so 0.1
                // becomes exactly 0.1 rather than the long binary expansion the Double constructor
                // would give.
                BigDecimal(field.toString()).stripTrailingZeros().toDouble()
            } else {
                0.0
            }
        }
    private var isAtQauantitySelected: Boolean = false
    private var mActionType = ActionType.NEW_TRADE
    private var mHedgeTicketID: String? = "0"
    private var mHedgeAmount: Double = 0.toDouble()

    private var mSymbolId: Int = 0

    private var mSymbol: Symbol? = null

    // Non-finite prices read as 0.0; otherwise trailing zeros are stripped
    private var mSlPrice: Double = 0.toDouble()
        get() {
            return if (!field.isInfinite() && !field.isNaN() && !field.isNaN()) {
                BigDecimal(field.toString()).stripTrailingZeros().toDouble()
            } else {
                0.0
            }
        }

    /**
     * Same rule as the other price getter: a NaN or infinite value reads as 0.0.
     */
    private var mTpPrice: Double = 0.toDouble()
        get() {
            return if (!field.isInfinite() && !field.isNaN() && !field.isNaN()) {
                BigDecimal(field.toString()).stripTrailingZeros().toDouble()
            } else {
                0.0
            }
        }

    private var mBuySellType: Int = 0

    var estimatedSlForBuy: Double = 0.toDouble()
    var estimatedTpForBuy: Double = 0.toDouble()

    var estimatedSlForSell: Double = 0.toDouble()
    var estimatedTpForSell: Double = 0.toDouble()

    private var mTradeType: Int = 0

    internal var mMarketState: Boolean = true
    private var mTicketId: Long = 0

    internal var currencyPolicy: CurrencyPolicy? = null
    private var position: Trade? = null
    private var isToastShowed: Boolean = false
    private var isManagedOrder: Boolean = false
    private var expiryDate: String = ""

    private var multiNewMarketForm: ArrayList<DataModel.MarketForm> = arrayListOf()
    private var multiEntryOrderForm: ArrayList<DataModel.EntryOrderForm> = arrayListOf()
    internal var clickedBtn: View? = null
    internal val userlist: ArrayList<User> = UserRepository.accounts
    private var selectedList: ArrayList<User> = ArrayList()
    /**
     * The key includes the current server name, so this choice is stored separately for each
     * server.
     */
    private val strDoTradeAtPrice = "doTradeAtPrice" + AppManager.instance.currentServerName
    /**
     * Read once when the activity is created and defaults to true if never stored; a later change
     * to the preference is not seen by this instance.
     */
    private val isDoTradeAtPriceSelected:Boolean =
        ATraderApp.prefs.pull<Boolean>(strDoTradeAtPrice,true)

    /**
     * Unlike the at-price key, this key does not include the server name, so one value is shared
     * by all servers.
     */
    private val isLotSelectedNew:Boolean =
        ATraderApp.prefs.pull<Boolean>("doTradeAtLotNew",true)

}
