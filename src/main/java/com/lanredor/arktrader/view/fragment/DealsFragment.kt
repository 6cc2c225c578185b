/*
 * Shows the user's open positions and pending orders in one sticky-header list and turns taps on
 * them into trade requests or trade screens. Rows come from DealsViewModel.tradesList and reach
 * DealsAdapter only while the list is not scrolling; the search field filters them inside the
 * adapter. A row tap opens a bottom sheet for one position or one order. Header actions first copy
 * the checked rows from TradesRepository into mSelectedPositions or mSelectedOrders, and the
 * close, cancel, hedge, duplicate and go-to-market methods then read those lists. Repository
 * requests show MainActivity's progress HUD and use a RequestCallBack that hides it and shows the
 * server's message in a dialog; edits and transfers open DoTradeActivity or the transfer screen
 * instead.
 */
package com.lanredor.arktrader.view.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.global.ActionType
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.global.DealsItemType
import com.lanredor.arktrader.data.global.PosType
import com.lanredor.arktrader.data.model.DataModel
import com.lanredor.arktrader.data.model.GenericPolicy
import com.lanredor.arktrader.data.model.Trade
import com.lanredor.arktrader.data.repository.AmountUnitRepository
import com.lanredor.arktrader.data.repository.GenericPolicyRepository
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.data.repository.TradesRepository
import com.lanredor.arktrader.databinding.DealsFragmentBinding
import com.lanredor.arktrader.databinding.PopupDealsCloseBinding
import com.lanredor.arktrader.databinding.PopupOrdersBinding
import com.lanredor.arktrader.databinding.PopupPositionsBinding
import com.lanredor.arktrader.databinding.SelectAllMenuLayoutBinding
import com.lanredor.arktrader.interfaces.DealsItemClickListener
import com.lanredor.arktrader.interfaces.DealsSelectAllClickListener
import com.lanredor.arktrader.interfaces.OrderHeaderClickListener
import com.lanredor.arktrader.interfaces.PositionHeaderClickListener
import com.lanredor.arktrader.view.DoTradeActivity
import com.lanredor.arktrader.view.MainActivity
import com.lanredor.arktrader.view.adapter.CustomPositionItemDecoration
import com.lanredor.arktrader.view.adapter.DealsAdapter
import com.lanredor.arktrader.view.viewmodel.DealsViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jay.widget.StickyHeadersLinearLayoutManager

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles row taps, position and order header actions and the select-all button raised from the
 * deals list.
 */
class DealsFragment : BaseFragment(), DealsItemClickListener, PositionHeaderClickListener,
    OrderHeaderClickListener, DealsSelectAllClickListener {
    /**
     * Assigned in onCreateView; every other method reaches views through it, so none of them may
     * run before the view is inflated.
     */
    private lateinit var binding: DealsFragmentBinding
    /**
     * Created in onActivityCreated and scoped to this fragment; its tradesList is the only source
     * of rows for the adapter.
     */
    private lateinit var viewModel: DealsViewModel
    /**
     * True from the first drag or fling until the list is idle again; while it is set the
     * tradesList observer skips adapter updates.
     */
    var isScrolling = false

    companion object {
        /**
         * Takes no arguments, so the fragment carries no Bundle state; its data comes from the
         * repositories and the ViewModel.
         */
        fun newInstance(): DealsFragment {
            return DealsFragment()
        }
    }

    /**
     * Working set read by closeSelectedPositions, hedgeCheckedPositions and
     * duplicateCheckedPositions; onCloseClickListener replaces it each time the position header's
     * close action fires.
     */
    private val mSelectedPositions = ArrayList<Trade>()
    /**
     * Working set read by cancelSelectedOrders and gotoMarketSLTPSelectedOrders; filled with
     * checked orders by onOrderCloseClickListener, or cut down to one order by the order menu's
     * cancel and go-to-market confirmations.
     */
    private val mSelectedOrders = ArrayList<Trade>()

    /**
     * Sets the screen and toolbar titles before inflating; attachToRoot is false so the fragment
     * manager adds the returned root itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        activity?.let {
            title = it.getString(R.string.deals)
        }
        toolBar()?.text= activity?.getString(R.string.deals)
        binding = DealsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Order matters: setUpViews assigns the lateinit mAdapter that the observer added by
     * setUpObservers uses, so swapping the two calls risks an uninitialized-property error.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(DealsViewModel::class.java)
        setUpViews()
        setUpObservers()
    }

    override fun onResume() {
        super.onResume()
        // Hides any soft keyboard tied to the search field each time the screen returns to the
        // foreground.
        hideKeyboardFrom(ATraderApp.appContext, binding.searchDeals)
    }

    /**
     * Created in setUpViews; holds the deal rows and the search-filtered view of them that
     * isHeader indexes into.
     */
    private lateinit var mAdapter: DealsAdapter

    /**
     * Only forwards to super; the DoTradeActivity started with request code 1 in dealsAction gets
     * no handling here, so the list changes only through tradesList.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Wires the RecyclerView, its scroll guard and the search field; needs binding to exist and
     * must finish before anything touches mAdapter.
     */
    fun setUpViews() {
        mAdapter = DealsAdapter(null, binding.rvDeals, this, this,this, this)
        // Called before the adapter is attached, which works because the listener it adds fires
        // only after a layout pass, by which time the adapter is set.
        showIntroScreens()
        // Tells RecyclerView that content changes never alter its own size, so setDeals does not
        // trigger a re-layout of the parent.
        binding.rvDeals.setHasFixedSize(true)
        // The sticky-headers manager keeps the current section's header row pinned at the top
        // while that section scrolls.
        binding.rvDeals.layoutManager = StickyHeadersLinearLayoutManager<DealsAdapter?>(activity)
        binding.rvDeals.adapter = mAdapter
        // With no item animator, each setDeals is shown at once instead of animating moves and
        // changes.
        binding.rvDeals.itemAnimator = null
        // Keeps up to 10 off-screen rows bound, so short scrolls back do not rebind them.
        binding.rvDeals.setItemViewCacheSize(10)
        binding.rvDeals.addItemDecoration(
            CustomPositionItemDecoration(
                binding.rvDeals.context,
                RecyclerView.VERTICAL
            )
        )
        binding.rvDeals.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // While dragging or settling, updates from the observer are dropped. On idle the latest list held
                // by the ViewModel is applied, so an update is delayed, not lost.
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        isScrolling = false
                        // Reads the ViewModel's current value rather than anything saved while
                        // scrolling; a null value means nothing has arrived yet and nothing is
                        // applied.
                        viewModel.tradesList.value?.let { dataSet ->
                            binding.rvDeals.post {
                                mAdapter.setDeals(dataSet)
                            }
                        }
                    }

                    RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> {
                        isScrolling = true
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        binding.searchDeals.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves the SearchView's default submit handling in place; filtering
            // has already happened as the text changed.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // The adapter stores the query text before its Filter runs; a null text skips
                // setQuery but is still passed to filter, so the adapter's filter decides what
                // null means.
                if (newText != null) {
                    mAdapter.setQuery(newText)
                }
                mAdapter.filter.filter(newText)
                return false
            }

        })
    }

    fun setUpObservers() {
        // Bound to viewLifecycleOwner, so no updates reach the adapter after the view is
        // destroyed; values that arrive while isScrolling is set are skipped here and applied
        // later by the idle branch of the scroll listener.
        viewModel.tradesList.observe(viewLifecycleOwner) { dataSet ->
            if (!isScrolling) {
                binding.rvDeals.post {
                    mAdapter.setDeals(dataSet)
                }
            }
        }
    }

    /**
     * Only asks the ViewModel to rebuild its list; the new rows arrive through the tradesList
     * observer, not as a result of this call.
     */
    fun refreshDeals() {
        viewModel.setDealsList()
    }

    /**
     * Navigation identifier this fragment reports for itself.
     */
    override fun screenId(): Long {
        return Constants.NAV_ID_DEALS
    }

    /**
     * Entry point for a row tap coming back from the adapter.
     */
    override fun onCellClickListener(trade: Trade) {
        // Trades with a robo dealer parameter type get no menu
        if ((trade.roboDealerParameterType ?: 0) > 0) {
            return
        }
        // A script without a currencyPolicy stops here with a toast, for positions and orders
        // alike.
        if (trade.script.currencyPolicy == null) {
            Toast.makeText(
                ATraderApp.appContext,
                getString(R.string.do_trade_no_policy),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // Only a positive ticketID is treated as an open position; zero or a negative value
            // opens the order menu, e.g. a row with ticketID 0 goes to showOrderMenu.
            if (trade.ticketID > 0) {
                showPositionMenu(trade)
            } else {
                showOrderMenu(trade)
            }
        }
    }

    /**
     * Indexes the adapter's filtered list, so position must be an index into the filtered rows,
     * not the full list; an index outside it throws. True for both position and order header rows.
     */
    fun isHeader(position: Int): Boolean {
        return mAdapter.getFilteredTrades()[position].itemType == DealsItemType.TYPE_POSITION_HEADER || mAdapter.getFilteredTrades()[position].itemType == DealsItemType.TYPE_ORDER_HEADER
    }

    /**
     * Bottom sheet for one open position. Manage needs hideSLTP false; close needs
     * hideMarketTradingCloseTab false; close-all and close-by-hedge also need a non-physical user
     * and a GenericPolicy with enableHedging; transfer follows canTransferPosition. Example:
     * hedging enabled but the user is physical, so close is shown and both hedge items are hidden.
     */
    private fun showPositionMenu(position: Trade) {
        val dialog = BottomSheetDialog(requireContext(), R.style.BottomSheetDialogTheme)
        val dialogBinding = PopupPositionsBinding.inflate(layoutInflater)

        dialog.setContentView(dialogBinding.root)

        if(ServersRepository.currentServer.hideSLTP){
            dialogBinding.llManage.visibility = View.GONE
            // The divider after the manage item is hidden along with it so no stray line is left
            // in the sheet.
            dialogBinding.dividerThird.visibility = View.GONE
        }else{
            dialogBinding.llManage.visibility = View.VISIBLE
            dialogBinding.dividerThird.visibility = View.VISIBLE
        }

        if(ServersRepository.currentServer.hideMarketTradingCloseTab){
            dialogBinding.llClose.visibility = View.GONE
            dialogBinding.llCloseAll.visibility = View.GONE
            dialogBinding.llCloseHedge.visibility = View.GONE
        }else{
            dialogBinding.llClose.visibility = View.VISIBLE
            if (AppManager.getInstance().currentUser().isPhysical)
            {
                dialogBinding.llCloseHedge.visibility = View.GONE
                dialogBinding.llCloseAll.visibility = View.GONE
            }
            else{
                // A null policy hides both hedge items, the same as enableHedging being false.
                val policy: GenericPolicy? = GenericPolicyRepository.getGenericPolicyInstance()
                if (policy != null && policy.enableHedging){
                    dialogBinding.llCloseHedge.visibility = View.VISIBLE
                    dialogBinding.llCloseAll.visibility = View.VISIBLE
                }else{
                    dialogBinding.llCloseHedge.visibility = View.GONE
                    dialogBinding.llCloseAll.visibility = View.GONE
                }
            }
        }

        if(AppManager.getInstance().canTransferPosition){
            dialogBinding.llTransfer.visibility = View.VISIBLE
        }else{
           dialogBinding.llTransfer.visibility = View.GONE
        }
        dialog.show()
        // The dialog's window is used after show so its background turns transparent and the
        // layout's rounded background shows through.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Icons and background are styled after show; the views are already inflated, so the
        // change applies to the visible sheet.
        setupPositionMenuColor(dialogBinding)

        dialogBinding.llClose.setOnClickListener {
            // Each item dismisses the sheet first so it is not left open under the next screen or
            // confirmation dialog.
            dialog.dismiss()
            dealsAction(ActionType.CLOSE_POSITION.value, position)
        }

        dialogBinding.llCloseAll.setOnClickListener {
            dialog.dismiss()
            // The tapped position's script name fills the placeholder in the confirmation text.
            val alertMessage =
                String.format(getString(R.string.trade_alert_close_all_hedge), position.script.name)
            // With no attached activity no confirmation appears and nothing is closed.
            activity?.let {
                AlertDialog.Builder(it)
                    .setTitle(getString(R.string.btn_confirmation))
                    .setMessage(alertMessage)
                    .setPositiveButton(
                        getString(R.string.btn_yes)
                    ) { dialog, _ ->
                        dialog.cancel()
                        // closeAllByHedge works on every open position of this trade's script, not
                        // only the tapped one.
                        closeAllByHedge(position)
                    }
                    .setNegativeButton(
                        getString(R.string.btn_no)
                    ) { _, _ -> }
                    .show()
            }
        }

        dialogBinding.llCloseHedge.setOnClickListener {
            dialog.dismiss()
            // Unlike close-all, this sends no request from here; DoTradeActivity receives the
            // CLOSE_BY_HEDGE action and the position's details.
            dealsAction(ActionType.CLOSE_BY_HEDGE.value, position)
        }
        dialogBinding.llManage.setOnClickListener {
            dialog.dismiss()
            dealsAction(ActionType.MANAGE_POSITION.value, position)
        }
        dialogBinding.llTransfer.setOnClickListener {
            dialog.dismiss()
            // Transfer switches MainActivity to its transfer screen instead of starting
            // DoTradeActivity.
            dealsActionTransfer(position)
        }
    }

    /**
     * Bottom sheet for one pending order with cancel, modify and go-to-market; unlike the position
     * menu, no item is hidden by server or user flags.
     */
    private fun showOrderMenu(position: Trade) {
        val dialog = BottomSheetDialog(requireContext(), R.style.BottomSheetDialogTheme)
        val dialogBinding = PopupOrdersBinding.inflate(layoutInflater)
        dialog.setContentView(dialogBinding.root)
        dialog.show()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setupOrderMenuColor(dialogBinding)

        dialogBinding.llCancel.setOnClickListener {
            dialog.dismiss()
            // Readable limit-type text of the order, used inside the confirmation message.
            val limitTypeStrRes: String = position.stringFromLimitType
            val resString: String
            // Orders with orderType 5 name the ticket from posTicketID in the message; other
            // orders show orderPrice formatted by AppManager instead. Both forms also include
            // orderId, script name, limit type and amount.
            resString = if (position.orderType == 5) {
                (String.format(
                    (getString(R.string.trade_order_cancel) + "%s, %s, %s, %s " + getString(
                        R.string.order_at_ticketID
                    ) + " %s"),
                    position.orderId,
                    position.script.name,
                    limitTypeStrRes,
                    AppManager.getInstance()
                        .formatAmount(position.orderAmount),
                    position.posTicketID
                ))
            } else {
                (String.format(
                    getString(R.string.trade_order_cancel) + "%s, %s, %s, %s " + getString(R.string.trade_at) + " %s",
                    position.orderId,
                    position.script.name,
                    limitTypeStrRes,
                    AppManager.getInstance()
                        .formatAmount(position.orderAmount),
                    AppManager.getInstance()
                        .formatAmount(position.orderPrice)
                ))
            }
            activity?.let {
                AlertDialog.Builder(it)
                    .setTitle(getString(R.string.btn_confirmation))
                    .setMessage(resString)
                    .setPositiveButton(
                        getString(R.string.btn_yes)
                    ) { dialog, which ->
                        dialog.cancel()
                        // Replaces any earlier checked selection with just this order, so
                        // cancelSelectedOrders cancels only it, through cancelEntry or cancelSltp
                        // depending on its orderType.
                        mSelectedOrders.clear()
                        mSelectedOrders.add(position)
                        cancelSelectedOrders()
                    }
                    .setNegativeButton(
                        getString(R.string.btn_no)
                    ) { _, _ ->
                    }
                    .show()
            }
        }

        dialogBinding.llModify.setOnClickListener {
            dialog.dismiss()
            // An order with a positive posTicketID is tied to a position and opens as an SL/TP
            // edit; otherwise its entry is edited.
            if (position.posTicketID > 0) {
                dealsAction(ActionType.UPDATE_SLTP.value, position)
            } else {
                dealsAction(ActionType.UPDATE_ENTRY.value, position)
            }
        }

        dialogBinding.llGoMarket.setOnClickListener {
            dialog.dismiss()
            val limitTypeStrRes: String = position.stringFromLimitType
            // The factor is forced non-null, so a script with no known amount unit throws here;
            // zero becomes 1.0 so the divisions below never give Infinity or NaN. Example:
            // orderAmount 5000 with factor 1000 is shown as 5.0.
            var mAmountFactor = AmountUnitRepository.getAmountUnitFactor(position.script.amountUnitId)!!
            if (mAmountFactor == 0.0) mAmountFactor = 1.0
            val mAmountUnitName = AmountUnitRepository.getAmountUnitName(position.script.amountUnitId)
            val alertMessage = if (position.orderType == 5) {
                String.format(
                    getString(R.string.trade_order_sl_tp_go_market) + " %s, %s, %s (%s) ",
                    position.script.name,
                    limitTypeStrRes,
                    AppManager.getInstance()
                        .formatAmount(position.orderAmount / mAmountFactor),
                    mAmountUnitName
                )
            } else {
                // The inner format uses Locale.US so the decimal separator is a dot whatever the
                // device locale; decimalDigits sets the precision, e.g. 3 turns 1.23456 into
                // "1.235".
                String.format(
                    getString(R.string.trade_order_go_market) + " %s, %s, %s (%s) " + getString(R.string.trade_at) + " %s",
                    position.script.name,
                    limitTypeStrRes,
                    AppManager.getInstance()
                        .formatAmount(position.orderAmount / mAmountFactor),
                    mAmountUnitName,
                    String.format(
                        Locale.US,
                        "%." + position.script.decimalDigits + "f",
                        position.orderPrice
                    )
                )
            }
            activity?.let {
                AlertDialog.Builder(it)
                    .setTitle(
                        getString(R.string.btn_confirmation)
                    )
                    .setMessage(
                        alertMessage
                    )
                    .setPositiveButton(
                        getString(R.string.btn_yes)
                    ) { dialog, which ->
                        dialog.cancel()
                        // The selection is cut to this order because both follow-up paths read
                        // mSelectedOrders: gotoMarketSLTPSelectedOrders directly, and newPosition
                        // through cancelSelectedOrders after it succeeds.
                        mSelectedOrders.clear()
                        mSelectedOrders.add(position)
                        // orderType 5 closes the linked position at market; any other order opens
                        // a new market position.
                        if (position.orderType == 5) {
                            gotoMarketSLTPSelectedOrders()
                        } else {
                            newPosition(position)
                        }
                    }
                    .setNegativeButton(
                        getString(R.string.btn_no)
                    ) { dialog, which ->
                    }
                    .show()
            }
        }
    }



    /**
     * Arabic UI swaps every item's arrow for a left-pointing one to suit right-to-left layout; the
     * is_night_mode preference switches to the night background and tints all five icons white.
     */
    private fun setupPositionMenuColor(dialogBinding: PopupPositionsBinding) {
        if (AppManager.getInstance().currentLanguage()
                .equals("ar", ignoreCase = true)
        ) {
            dialogBinding.imgHedge.setImageResource(R.drawable.arrow_left)
            dialogBinding.imgManage.setImageResource(R.drawable.arrow_left)
            dialogBinding.imgClose.setImageResource(R.drawable.arrow_left)
            dialogBinding.imgCloseAll.setImageResource(R.drawable.arrow_left)
            dialogBinding.imgTransfer.setImageResource(R.drawable.arrow_left)
        }
        if (ATraderApp.prefs.pull("is_night_mode", false)) {
              dialogBinding.clLayout.setBackgroundResource(R.drawable.popup_rounded_bg_night)
            dialogBinding.imgClose.setColorFilter(ATraderApp.appContext.getColor(R.color.white))
            dialogBinding.imgCloseAll.setColorFilter(ATraderApp.appContext.getColor(R.color.white))
            dialogBinding.imgHedge.setColorFilter(ATraderApp.appContext.getColor(R.color.white))
            dialogBinding.imgManage.setColorFilter(ATraderApp.appContext.getColor(R.color.white))
            dialogBinding.imgTransfer.setColorFilter(ATraderApp.appContext.getColor(R.color.white))
        } else {
               dialogBinding.clLayout.setBackgroundResource(R.drawable.popup_rounded_bg)
        }
    }

    /**
     * Same styling rules as the position menu, applied to the order menu's three icons.
     */
    private fun setupOrderMenuColor(dialogBinding: PopupOrdersBinding) {
        if (AppManager.getInstance().currentLanguage().equals("ar", ignoreCase = true)) {
            dialogBinding.imgCancel.setImageResource(R.drawable.arrow_left)
            dialogBinding.imgModify.setImageResource(R.drawable.arrow_left)
            dialogBinding.imgGoMarket.setImageResource(R.drawable.arrow_left)
        }
        if (ATraderApp.prefs.pull("is_night_mode", false)) {
               dialogBinding.clLayout.setBackgroundResource(R.drawable.popup_rounded_bg_night)
            dialogBinding.imgCancel.setColorFilter(ATraderApp.appContext.getColor(R.color.white))
            dialogBinding.imgModify.setColorFilter(ATraderApp.appContext.getColor(R.color.white))
            dialogBinding.imgGoMarket.setColorFilter(ATraderApp.appContext.getColor(R.color.white))
        } else {
            dialogBinding.clLayout.setBackgroundResource(R.drawable.popup_rounded_bg)
        }
    }

    /**
     * Passes the remaining open amount, posAmount minus posClosedAmount, e.g. 10.0 − 4.0 = 6.0,
     * plus a "name, positionType" label for the transfer screen.
     */
    private fun dealsActionTransfer(position: Trade) {
        val mTransferMoneyFragment = TransferMoneyFragment.newInstance(
            position.script.id.toLong(),
            position.script.name,
            (position.posAmount - position.posClosedAmount),
            position.script.name + ", " + position.positionType
        )
        Log.e(
            "TransferMoneyFragment",
            " trade.getScript().name+trade.orderType  " + position.script.name + " getPositionType " + position.positionType
        )
        val activity: MainActivity? = ATraderApp.mainActivity
        // ATraderApp.mainActivity is forced non-null, so this throws if it is unset; the new
        // fragment is stored on the activity before switchToTransfer is called.
        activity!!.mTransferMoneyFragment = mTransferMoneyFragment
        activity.switchToTransfer()
    }

    /**
     * Starts DoTradeActivity with extras for one action. A null or zero script id shows a toast
     * and stops. Positions carry ticket, symbol, side, open price and remaining amount; orders get
     * extras only for UPDATE_ENTRY and UPDATE_SLTP, so any other action on an order arrives with
     * just ActionType, SL and TP.
     */
    private fun dealsAction(actionType: Int, position: Trade) {
        val intent = Intent(getActivity(), DoTradeActivity::class.java)
        try {
            val aid = position.script.id
            // The empty branch lets a valid id fall through to building the intent.
            if (aid != null && aid != 0) {
            } else {
                Toast.makeText(
                    getActivity(),
                    "You have no privilege on this script",
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
            intent.putExtra("ActionType", actionType)
            intent.putExtra("SL", position.sl)
            intent.putExtra("TP", position.tp)
            if (position.ticketID > 0) {
                intent.putExtra("TicketId", position.ticketID)
                intent.putExtra("SymbolId", position.script.id)
                intent.putExtra("SymbolName", position.script.name)
                intent.putExtra("BuySell", position.posType)
                intent.putExtra("posPrice", position.posPrice)
                intent.putExtra("Amount", position.posAmount - position.posClosedAmount)
            } else {
                if (actionType == ActionType.UPDATE_ENTRY.value
                    || actionType == ActionType.UPDATE_SLTP.value
                ) {
                    // The linked position is looked up by posTicketID but only read for orderType
                    // 5, whose side comes from that position; if it is missing the !! throws, the
                    // catch below prints it and no activity starts.
                    val mPosition: Trade? = TradesRepository.getPositionById(position.getPosTicketID())
                    intent.putExtra("OrderId", position.orderId)
                    if (position.orderType == 5) {
                        intent.putExtra("IsManagedOrder", true)
                        intent.putExtra("BuySell", mPosition!!.posType)
                    } else {
                        intent.putExtra("IsManagedOrder", false)
                        intent.putExtra("BuySell", position.orderType)
                    }
                    intent.putExtra("OpenPrice", position.orderPrice)
                    intent.putExtra("Amount", position.orderAmount)
                    intent.putExtra("SymbolName", position.script.name)
                    intent.putExtra("SymbolId", position.script.id)
                }
            }
            // Request code 1; the result is not read because onActivityResult only calls super.
            startActivityForResult(intent, 1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Pairs every open position in the list named buys (posType 2) with those in sells (posType
     * 1), all on the tapped trade's script, and sends one CloseByHedgeForm per matched pair in a
     * single closeByHedge request.
     */
    fun closeAllByHedge(position: Trade) {
        val id = position.script.id
        val buys = TradesRepository.mPositions.filter {
            (it.posType == 2) && (it.script.id == id)
        }
        val sells = TradesRepository.mPositions.filter {
            (it.posType == 1) && (it.script.id == id)
        }
        // Both sides must hold at least one position; otherwise an alert is shown and nothing is
        // sent.
        if (buys.isEmpty() || sells.isEmpty()) {
            activity?.let {
                AlertDialog.Builder(it).setMessage("There are no hedged positions")
                    .setPositiveButton(
                        getString(R.string.btn_yes)
                    ) { _, _ -> }
                    .show()
            }
            return
        }
        val list = ArrayList<DataModel.CloseByHedgeForm>()
        // Greedy matching: each pair closes the smaller open amount and the larger side keeps the
        // rest. Example: a buy of 3.0 against sells of 1.0 and 2.5 gives pairs of 1.0 and 2.0,
        // leaving the second sell at 0.5.
        for (buy in buys) {
            for (sell in sells) {
                // break leaves this buy once it is used up; continue skips sells already drained
                // by earlier buys.
                if (buy.posOpenAmount == 0.0) break
                if (sell.posOpenAmount == 0.0) continue
                val buyTicketID = buy.getTicketID()
                val sellTicketId = sell.getTicketID()
                var amount = 0.0
                // Equal amounts take the else branch, where the amount is the buy's and both sides
                // drop to 0.
                if (buy.getPosOpenAmount() > sell.getPosOpenAmount()) {
                    amount = sell.getPosOpenAmount()
                    // setAmount is called on the same objects held in TradesRepository.mPositions,
                    // and this happens before the request is sent.
                    buy.setAmount(buy.getPosOpenAmount() - sell.getPosOpenAmount(), true)
                    sell.setAmount(0.0, true)
                } else {
                    amount = buy.getPosOpenAmount()
                    sell.setAmount(sell.getPosOpenAmount() - buy.getPosOpenAmount(), true)
                    buy.setAmount(0.0, true)
                }
                list.add(
                    DataModel.CloseByHedgeForm(
                        amount,
                        "close all by hedge",
                        "close all by hedge",
                        buyTicketID,
                        sellTicketId
                    )
                )
            }
        }
        // The HUD is shown before the request and hidden in both callbacks.
        ATraderApp.mainActivity.showProgressHUD()
        TradesRepository.closeByHedge(list, object : RequestCallBack {
            override fun onSuccess(message: String) {
                ATraderApp.mainActivity.hideProgressHUD()
                // An empty server message shows no dialog.
                if (message.isNotEmpty()) {
                    val dlg = ATraderApp.mainActivity.commonOkDialog(
                        AppManager.getInstance().currentServerName,
                        message,
                        null
                    )
                    // commonOkDialog's result is forced non-null, so a null dialog throws here.
                    dlg!!.show()
                }
            }

            override fun onFailure(th: Throwable) {
                ATraderApp.mainActivity.hideProgressHUD()
                AppManager.getInstance().showError(th, null)
            }
        })
    }

    /**
     * Builds one close form per selected position at the current price, bidShown for BUY and
     * askShown for SELL, 0.0 for any other posType, and sends them in one closeMarket request.
     * onCloseClickListener returns early on an empty selection, so from that path the list holds
     * at least one position.
     */
    fun closeSelectedPositions() {
        val closeList = ArrayList<DataModel.CloseMarketForm>()
        for (item in mSelectedPositions) {
            val symbol = item.script
            val lastPrice = when (item.posType) {
                PosType.BUY.value -> symbol.bidShown
                PosType.SELL.value -> symbol.askShown
                else -> 0.0
            }
            var mAmountFactor = AmountUnitRepository.getAmountUnitFactor(symbol.amountUnitId)!!
            if (mAmountFactor == 0.0) mAmountFactor = 1.0
            val form = DataModel.CloseMarketForm(
                item.posAmount / mAmountFactor - item.posClosedAmount,
                lastPrice, "", symbol.serverTime, item.ticketID
            )
            closeList.add(form)
        }
        ATraderApp.mainActivity.showProgressHUD()
        // True only when one position or none is being closed; it is set before the request
        // starts.
        AppManager.getInstance().showCloseAlert = (mSelectedPositions.size <= 1)
        TradesRepository.closeMarket(closeList, object : RequestCallBack {
            override fun onSuccess(message: String) {
                ATraderApp.mainActivity.hideProgressHUD()
                // With the fragment detached no dialog is shown; a "No sell at loss" reply gets a
                // dialog titled with the localized text and an empty body.
                if (message.isNotEmpty() && activity != null) {
                    if (message.contains("No sell at loss", true)) {
                        val dlg = ATraderApp.mainActivity.commonOkDialog(
                            getString(R.string.no_sell_at_loss), "", null
                        )
                        dlg!!.show()
                    } else {
                        val dlg = ATraderApp.mainActivity.commonOkDialog(
                            AppManager.getInstance().currentServerName,
                            message,
                            null
                        )
                        dlg!!.show()
                    }
                }
            }

            override fun onFailure(th: Throwable) {
                ATraderApp.mainActivity.hideProgressHUD()
                AppManager.getInstance().showError(th, null)
            }
        })
    }

    /**
     * Splits the selection by orderType: 5 goes to cancelSltp, any other value to cancelEntry, one
     * request per non-empty list. The HUD is shown once, and each callback calls hideProgressHUD,
     * so with both lists it is called once per reply.
     */
    fun cancelSelectedOrders() {
        val entryIds = mSelectedOrders.filter {
            it.orderType != 5
        }.map { it.orderId }
        val sltpIds = mSelectedOrders.filter {
            it.orderType == 5
        }.map { it.orderId }
        ATraderApp.mainActivity.showProgressHUD()
        if (entryIds.isNotEmpty()) {

            TradesRepository.cancelEntry(entryIds as ArrayList<Long>, object : RequestCallBack {
                override fun onSuccess(message: String) {
                    ATraderApp.mainActivity.hideProgressHUD()
                    if (message.isNotEmpty() && activity != null) {
                        val dlg = ATraderApp.mainActivity.commonOkDialog(
                            AppManager.getInstance().currentServerName,
                            message,
                            null
                        )
                        dlg!!.show()
                    }
                }

                override fun onFailure(th: Throwable) {
                    ATraderApp.mainActivity.hideProgressHUD()
                    AppManager.getInstance().showError(th, null)
                }
            })
        }
        if (sltpIds.isNotEmpty()) {
            TradesRepository.cancelSltp(sltpIds as ArrayList<Long>, object : RequestCallBack {
                override fun onSuccess(message: String) {
                    ATraderApp.mainActivity.hideProgressHUD()
                    if (message.isNotEmpty() && activity != null) {
                        val dlg = ATraderApp.mainActivity.commonOkDialog(
                            AppManager.getInstance().currentServerName,
                            message,
                            null
                        )
                        dlg!!.show()
                    }
                }

                override fun onFailure(th: Throwable) {
                    ATraderApp.mainActivity.hideProgressHUD()
                    AppManager.getInstance().showError(th, null)
                }
            })
        }
    }

    /**
     * Turns a pending order into a market deal on the same script, then cancels the orders in
     * mSelectedOrders, which the menu has reduced to this one order.
     */
    fun newPosition(order: Trade) {
        val symbol = order.script
        val limitType = order.stringFromLimitType
        // Anything that is not a sell limit or sell stop is placed as a buy
        var posType = PosType.BUY.value
        if (limitType.equals("Buy Limit", true)
            || limitType.equals("Buy Stop", true)
        ) {
            posType = PosType.BUY.value
        } else if (limitType.equals("Sell Limit", true)
            || limitType.equals("Sell Stop", true)
        ) {
            posType = PosType.SELL.value
        }
        // A buy is priced at askShown and a sell at bidShown, the opposite of the close path.
        val orderPrice = when (posType) {
            PosType.BUY.value -> symbol.askShown
            PosType.SELL.value -> symbol.bidShown
            else -> 0.0
        }
        // Forced non-null, so a missing amount unit throws; zero becomes 1.0 so the division stays
        // finite. Example: orderAmount 5000 with factor 1000 sends 5.0.
        var mAmountFactor =
            AmountUnitRepository.getAmountUnitFactor(order.script.amountUnitId)!!

        if (mAmountFactor == 0.0) mAmountFactor = 1.0
        ATraderApp.mainActivity.showProgressHUD()
        TradesRepository.newMarket(
            orderPrice,
            symbol.serverTime, "", (order?.orderAmount?.div(mAmountFactor))!!,
            "N/A", symbol.id.toLong(), posType,
            AppManager.getInstance().loggedInUserId.toInt(), object : RequestCallBack {
                override fun onSuccess(message: String) {
                    ATraderApp.mainActivity.hideProgressHUD()
                    // cancelSelectedOrders runs on every onSuccess, whatever the message says, and
                    // shows the HUD again for its own requests.
                    cancelSelectedOrders()
                    // The "Your deal has been placed" reply ends without a dialog; other non-empty
                    // messages are shown.
                    if (message.contains("Your deal has been placed", true)) {
                        return
                    }
                    if (message.isNotEmpty() && activity != null) {
                        val dlg = ATraderApp.mainActivity.commonOkDialog(
                            AppManager.getInstance().currentServerName, message, null
                        )
                        dlg!!.show()
                    }
                }
                override fun onFailure(th: Throwable) {
                    ATraderApp.mainActivity.hideProgressHUD()
                    AppManager.getInstance().showError(th, null)
                }
            })
    }

    /**
     * filteredPositions is not read; the selection is every repository position with isChecked
     * set, so checked positions hidden by the search filter are included. An empty selection opens
     * no menu.
     */
    override fun onCloseClickListener(filteredPositions: List<Trade>) {
        mSelectedPositions.clear()
        mSelectedPositions.addAll(TradesRepository.mPositions.filter { item ->
            item.isChecked
        })

        if(mSelectedPositions.isEmpty()) return

        showDealsCloseMenu()
    }

    override fun onOrderCloseClickListener(filteredPositions: List<Trade>) {
        mSelectedOrders.clear()
        // Checked entry orders and checked SL/TP orders go into one list; cancelSelectedOrders
        // later splits them by orderType.
        mSelectedOrders.addAll(TradesRepository.mEntryOrders.filter { item ->
            item.isChecked
        })
        mSelectedOrders.addAll(TradesRepository.mSltpOrders.filter { item ->
            item.isChecked
        })

        if(mSelectedOrders.isEmpty()) return

        val alertMessage = getString(R.string.cancel_orders_confirm)
        activity?.let {
            // Uses the platform AlertDialog here instead of the AppCompat one used by the row
            // menus.
            android.app.AlertDialog.Builder(it)
                .setTitle(getString(R.string.btn_confirmation))
                .setMessage(alertMessage)
                .setPositiveButton(
                    getString(R.string.btn_yes)
                ) { dialog, which ->
                    dialog.cancel()
                    cancelSelectedOrders()
                }
                .setNegativeButton(
                    getString(R.string.btn_no)
                ) { _, _ -> }
                .show()
        }
    }

    /**
     * Sets a click listener on each non-header row as it attaches and removes it when it detaches.
     * The adapter position is read at click time, so it matches the row's current place and can be
     * RecyclerView.NO_POSITION, which callers must handle.
     */
    fun RecyclerView.addOnItemClickListener(
        onClickListener: OnItemClickListener
    ) {
        val recyclerView = this
        recyclerView.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                val holder = recyclerView.getChildViewHolder(view)
                if (holder.itemViewType != DealsItemType.TYPE_POSITION_HEADER && holder.itemViewType != DealsItemType.TYPE_ORDER_HEADER) {
                    view.setOnClickListener { v: View ->
                        onClickListener.onItemClicked(recyclerView.getChildAdapterPosition(v), v)
                    }
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                // A detached view keeps no listener; it gets a fresh one the next time it attaches
                // as a non-header row.
                view.setOnClickListener(null)
            }
        })
    }

    interface OnItemClickListener {
        /**
         * Receives the adapter position of the clicked row and its view.
         */
        fun onItemClicked(position: Int, view: View)
    }

    /**
     * Called with the header's trade and its adapter position; the position is passed on to the
     * adapter's selection methods.
     */
    override fun onSelectAllClickListener(trade: Trade, position: Int) {
        showSelectAllMenu(trade, position)
    }

    /**
     * Each button dismisses the dialog and hands itemPosition to the adapter, which applies the
     * choice. With no attached activity, alert and dialog are null and no dialog appears.
     */
    private fun showSelectAllMenu(position: Trade, itemPosition: Int) {
        val dialogBinding = SelectAllMenuLayoutBinding.inflate(layoutInflater)
        val alert = activity?.let { AlertDialog.Builder(it).setView(dialogBinding.root) }
        val dialog = alert?.show()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogBinding.btnCancel.setOnClickListener {
            dialog?.dismiss()
            mAdapter.unselectAllPositions(itemPosition)
        }
        dialogBinding.btnSelectAll.setOnClickListener {
            dialog?.dismiss()
            mAdapter.selectAllPositions(itemPosition)
        }
        dialogBinding.btnProfitable.setOnClickListener {
            dialog?.dismiss()
            mAdapter.selectProfitablePositions(itemPosition)
        }
        dialogBinding.btnUnprofitable.setOnClickListener {
            dialog?.dismiss()
            mAdapter.selectUnprofitablePositions(itemPosition)
        }
    }

    fun showIntroScreens() {
        // Show the intro header once, after the first layout pass
        binding.rvDeals.getViewTreeObserver().addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The adapter is already attached at this point, because setUpViews sets it right
                // after calling showIntroScreens.
                mAdapter.showIntroHeader()
                // Removing the listener inside its own callback stops later layout passes, such as
                // those caused by setDeals, from calling showIntroHeader again.
                binding.rvDeals.getViewTreeObserver().removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Menu for the positions collected by onCloseClickListener. showCloseItems, showHedgeItems and
     * showDuplicateItems on the current server decide which items appear; each item asks for
     * confirmation before acting on mSelectedPositions.
     */
    private fun showDealsCloseMenu() {
        val dialog = BottomSheetDialog(requireContext(), R.style.BottomSheetDialogTheme)
        val dialogBinding = PopupDealsCloseBinding.inflate(layoutInflater)

        dialog.setContentView(dialogBinding.root)
        dialog.show()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setupDealsCloseMenuColor(dialogBinding)

        // The first and second dividers follow the close and hedge items so a hidden item leaves
        // no stray line; the duplicate item has no divider here.
        if(ServersRepository.currentServer.showCloseItems){
            dialogBinding.llCloseCheckedPosition.visibility = View.VISIBLE
            dialogBinding.dividerFirst.visibility = View.VISIBLE
        }else{
            dialogBinding.llCloseCheckedPosition.visibility = View.GONE
            dialogBinding.dividerFirst.visibility = View.GONE
        }
        if(ServersRepository.currentServer.showHedgeItems){
            dialogBinding.llHedgeCheckedPositions.visibility = View.VISIBLE
            dialogBinding.dividerSecond.visibility = View.VISIBLE
        }else{
            dialogBinding.llHedgeCheckedPositions.visibility = View.GONE
            dialogBinding.dividerSecond.visibility = View.GONE
        }
        if(ServersRepository.currentServer.showDuplicateItems){
            dialogBinding.llDuplicateCheckedPositions.visibility = View.VISIBLE
        }else{
            dialogBinding.llDuplicateCheckedPositions.visibility = View.GONE
        }

        dialogBinding.llCloseCheckedPosition.setOnClickListener {
            dialog.dismiss()
            val alertMessage = getString(R.string.close_positions_confirm)
            closeAlertDialog(alertMessage) { closeSelectedPositions() }
        }

        dialogBinding.llHedgeCheckedPositions.setOnClickListener {
            dialog.dismiss()
            val alertMessage =
                getString(R.string.are_you_sure_you_want_to_hedge_selected_deals)
            closeAlertDialog(alertMessage) { hedgeCheckedPositions() }
        }

        dialogBinding.llDuplicateCheckedPositions.setOnClickListener {
            dialog.dismiss()
            val alertMessage =
                getString(R.string.are_you_sure_you_want_to_duplicate_selected_deals)
            closeAlertDialog(alertMessage) { duplicateCheckedPositions() }
        }
    }

    /**
     * Same Arabic-arrow and night-mode rules as the other menus, for the close, hedge and
     * duplicate icons.
     */
    private fun setupDealsCloseMenuColor(dialogBinding: PopupDealsCloseBinding) {
        if (AppManager.getInstance().currentLanguage()
                .equals("ar", ignoreCase = true)
        ) {
            dialogBinding.imgCloseCheckedPosition.setImageResource(R.drawable.arrow_left)
            dialogBinding.imgHedgeCheckedPositions.setImageResource(R.drawable.arrow_left)
            dialogBinding.imgDuplicateCheckedPositions.setImageResource(R.drawable.arrow_left)
        }
        if (ATraderApp.prefs.pull("is_night_mode", false)) {
            dialogBinding.clLayout.setBackgroundResource(R.drawable.popup_rounded_bg_night)
            dialogBinding.imgCloseCheckedPosition.setColorFilter(ATraderApp.appContext.getColor(R.color.white))
            dialogBinding.imgHedgeCheckedPositions.setColorFilter(ATraderApp.appContext.getColor(R.color.white))
            dialogBinding.imgDuplicateCheckedPositions.setColorFilter(ATraderApp.appContext.getColor(R.color.white))
        } else {
            dialogBinding.clLayout.setBackgroundResource(R.drawable.popup_rounded_bg)
        }
    }

    /**
     * The positive button runs the action first and then cancels the dialog; the negative button
     * does nothing; with no attached activity no dialog appears and the action never runs.
     */
    private fun closeAlertDialog(msgStr: String, onPositiveClick: () -> Unit) {
        activity?.let {
            android.app.AlertDialog.Builder(it)
                .setTitle(getString(R.string.btn_confirmation))
                .setMessage(msgStr)
                .setPositiveButton(
                    getString(R.string.btn_yes)
                ) { dialog, which ->
                    onPositiveClick()
                    dialog.cancel()
                }
                .setNegativeButton(
                    getString(R.string.btn_no)
                ) { _, _ -> }
                .show()
        }
    }

    /**
     * Opens an opposite deal for each selected position, all sent in one newMarket request.
     * Example: a BUY position becomes a new SELL priced at askShown, a SELL becomes a BUY at
     * bidShown.
     */
    private fun hedgeCheckedPositions() {
        val newPositionsFormList = ArrayList<DataModel.MarketForm>()
        for (item in mSelectedPositions) {
            val posType: Int
            val lastPrice: Double
            if (item.posType == PosType.BUY.value) {
                lastPrice = item.script.askShown
                posType = PosType.SELL.value
            } else {
                lastPrice = item.script.bidShown
                posType = PosType.BUY.value
            }
            val newMarketForm =
                prepareMarketForm(item, lastPrice, posType, "hedgeCheckedPositions")
            newPositionsFormList.add(newMarketForm)
        }
        Log.e("List", newPositionsFormList.toString())
        newMarket(newPositionsFormList)
    }

    /**
     * Opens a same-side deal for each selected position in one request: a BUY is repeated priced
     * at bidShown, a SELL at askShown.
     */
    private fun duplicateCheckedPositions() {
        val newPositionsFormList = ArrayList<DataModel.MarketForm>()
        for (item in mSelectedPositions) {
            val posType: Int
            val lastPrice: Double
            if (item.posType == PosType.BUY.value) {
                lastPrice = item.script.bidShown
                posType = PosType.BUY.value
            } else {
                lastPrice = item.script.askShown
                posType = PosType.SELL.value
            }
            val newMarketForm =
                prepareMarketForm(item, lastPrice, posType, "duplicateCheckedPositions")
            newPositionsFormList.add(newMarketForm)
        }
        newMarket(newPositionsFormList)
    }

    /**
     * The amount is posOpenAmount as it is, with no amount-unit factor applied; a null script
     * gives an empty serverTime and script id 0.
     */
    fun prepareMarketForm(deal: Trade, lastPrice: Double, posType: Int, comment: String): DataModel.MarketForm {
        return DataModel.MarketForm(
            lastPrice,
            deal.script?.serverTime ?: "",
            "",
            deal.posOpenAmount,
            comment,
            deal.script?.id ?: 0,
            posType,
            AppManager.getInstance().loggedInUserId.toInt(),
            0.0,
            0.0
        )
    }

    /**
     * Launches on the main dispatcher in a new scope that is not tied to the fragment's lifecycle.
     * A "Your deal has been placed" reply ends silently; other replies go to showResponseAlert.
     */
    private fun newMarket(marketForm: ArrayList<DataModel.MarketForm>) {
        ATraderApp.mainActivity.showProgressHUD()
        CoroutineScope(Dispatchers.Main).launch {
            TradesRepository.newMarket(marketForm, object : RequestCallBack {
                override fun onSuccess(message: String) {
                    ATraderApp.mainActivity.hideProgressHUD()
                    if (message.contains("Your deal has been placed", true)) {
                        return
                    }
                    showResponseAlert(message)
                }
                override fun onFailure(th: Throwable) {
                    ATraderApp.mainActivity.hideProgressHUD()
                    AppManager.getInstance().showError(th, null)
                }
            })
        }
    }

    /**
     * A "failed to connect to" reply is replaced by the localized connection-failure text; a "No
     * sell at loss" reply gets a dialog titled with the localized text and an empty body; anything
     * else is shown under the current server name.
     */
    private fun showResponseAlert(resp: String) {
        val msg = if (resp.contains("failed to connect to", ignoreCase = true))
            ATraderApp.appContext.getString(R.string.failed_connect_server) else resp
        if (msg.contains("No sell at loss", ignoreCase = true)) {
            val dlg = ATraderApp.mainActivity.commonOkDialog(
                getString(R.string.no_sell_at_loss), "", null
            )
            dlg!!.show()
        } else {
            val dlg = ATraderApp.mainActivity.commonOkDialog(
                AppManager.getInstance().currentServerName,
                msg,
                null
            )
            dlg!!.show()
        }
    }

    /**
     * Only orders with orderType 5 count; if none are selected, nothing is sent. Otherwise it
     * cancels those SL/TP orders and, without waiting for that reply, closes their linked
     * positions at market, so two requests are in flight at once.
     */
    fun gotoMarketSLTPSelectedOrders() {
        val sltpIds = mSelectedOrders.filter {
            it.orderType == 5
        }.map { it.orderId }
        ATraderApp.mainActivity.showProgressHUD()
        if (sltpIds.isNotEmpty()) {
            TradesRepository.cancelSltp(sltpIds as ArrayList<Long>, object : RequestCallBack {
                override fun onSuccess(message: String) {
                    ATraderApp.mainActivity.hideProgressHUD()
                    if (message.isNotEmpty() && activity != null) {
                        val dlg = ATraderApp.mainActivity.commonOkDialog(
                            AppManager.getInstance().currentServerName,
                            message,
                            null
                        )
                        dlg!!.show()
                    }
                }

                override fun onFailure(th: Throwable) {
                    ATraderApp.mainActivity.hideProgressHUD()
                    AppManager.getInstance().showError(th, null)
                }
            })
            val closeList = ArrayList<DataModel.CloseMarketForm>()
            // The close list is built from every order in mSelectedOrders, not only the orderType
            // 5 ones; from the menu path it holds the single tapped order.
            for (item in mSelectedOrders) {
                val symbol = item.script
                // The price is chosen by the order row's own posType: bidShown for BUY, askShown
                // for SELL, 0.0 otherwise.
                val lastPrice = when (item.posType) {
                    PosType.BUY.value -> symbol.bidShown
                    PosType.SELL.value -> symbol.askShown
                    else -> 0.0
                }
                var mAmountFactor = AmountUnitRepository.getAmountUnitFactor(item.script.amountUnitId)!!
                if (mAmountFactor == 0.0) mAmountFactor = 1.0
                // Closes the linked position by posTicketID for orderAmount over the factor.
                // Example: orderAmount 3000 with factor 1000 closes 3.0.
                val form = DataModel.CloseMarketForm(
                    item.orderAmount / mAmountFactor,
                    lastPrice, "GoToMarket SL/TP", symbol.serverTime, item.posTicketID
                )
                closeList.add(form)
            }
            TradesRepository.closeMarket(closeList, object : RequestCallBack {
                override fun onSuccess(message: String) {
                    ATraderApp.mainActivity.hideProgressHUD()
                    if (message.isNotEmpty() && activity != null) {
                        if (message.contains("No sell at loss", true)) {
                            val dlg = ATraderApp.mainActivity.commonOkDialog(
                                getString(R.string.no_sell_at_loss), "", null
                            )
                            dlg!!.show()
                        } else {
                            // The "Your deal has been placed" reply is silenced only here, inside
                            // the non-"No sell at loss" branch.
                            if (message.contains("Your deal has been placed", true)) {
                                return
                            }
                            val dlg = ATraderApp.mainActivity.commonOkDialog(
                                AppManager.getInstance().currentServerName,
                                message,
                                null
                            )
                            dlg!!.show()
                        }
                    }
                }

                override fun onFailure(th: Throwable) {
                    ATraderApp.mainActivity.hideProgressHUD()
                    AppManager.getInstance().showError(th, null)
                }
            })
        }
    }
}
