/*
 * Shows a price chart for one symbol in a WebView and places one-tap buy and sell market orders
 * next to it. setUpView loads the page and, once it finishes, seeds it through InitParams. The
 * page then asks for candles through the TradingWebInterface bridge, exposed as "Android".
 * getChartData fetches them into ChartDataRepository, getPriceData and getPriceJsonData turn them
 * into JSON, and the result is pushed back with postChartData or postLiveChartData. The shared
 * flags isPostedChart and isLiveCall choose which push is used and whether live ticks from the
 * UpdateChartData notification are forwarded; that notification is observed only between onResume
 * and onPause.
 */
package com.lanredor.arktrader.view.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.icu.math.BigDecimal
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.Toast
import android.app.AlertDialog
import androidx.core.widget.doAfterTextChanged

import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.api.RequestCallBack
import com.lanredor.arktrader.data.global.ActionType
import com.lanredor.arktrader.data.global.AppConfig
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.model.CurrencyPolicy
import com.lanredor.arktrader.data.model.DataModel
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.data.model.SymbolPrice
import com.lanredor.arktrader.data.repository.ChartDataRepository
import com.lanredor.arktrader.data.repository.CurrencyPolicyRepository
import com.lanredor.arktrader.data.repository.ServersRepository
import com.lanredor.arktrader.data.repository.SymbolsRepository
import com.lanredor.arktrader.data.repository.TradesRepository
import com.lanredor.arktrader.databinding.ChartViewFragmentBinding
import com.lanredor.arktrader.utils.NotificationService
import com.lanredor.arktrader.utils.UtilsGeneral
import com.google.gson.GsonBuilder
import io.github.rupinderjeet.kprogresshud.KProgressHUD

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Observer
import java.util.SimpleTimeZone
import java.util.TimeZone
import java.util.Timer
import kotlin.concurrent.schedule

class ChartViewFragment : BaseFragment(), View.OnClickListener {

    val TAG = "CHART >>> "
    lateinit var binding: ChartViewFragmentBinding
    private var progressHUD: KProgressHUD? = null
    private lateinit var mSymbol: Symbol
    /**
     * Not read or written anywhere in this class; the order amount is always taken from the amount
     * field's text.
     */
    private var mAmount: Double = 0.0
    /**
     * Set in onClick from the bid text shown, together with orderTPPrice from the ask text, just
     * before an order is sent.
     */
    private var orderSLPrice: Double = 0.0
    private var orderTPPrice: Double = 0.0
    /**
     * Id of the symbol whose policy and prices back the trading controls; set by setSymbolData and
     * sent in each MarketForm.
     */
    private var mSymbolId: Int = 0
    private var mActionType = ActionType.NEW_TRADE
    private var currencyPolicy: CurrencyPolicy? = null
    var webViewBundle: Bundle? = null
    /**
     * Starts true, so the first candle load fills the amount field with the policy minimum. After
     * that, onChartDragged sets it only when the symbol name actually changes.
     */
    private var isSymbolChanged = true
    /**
     * Default page address, replaced by loadChartURL when the current server supplies its own
     * chart URL.
     */
    private var chartUrl = "http://chart.example/"
    /**
     * True once a full candle set has been pushed with postChartData. It gates live tick
     * forwarding and getLiveData. onChartDragged and resetChart clear it.
     */
    var isPostedChart = false
    /**
     * Chooses postLiveChartData over postChartData in getChartData, and makes getPriceData shift
     * every timestamp back by 1000 ms.
     */
    var isLiveCall = false
    private var runnable: Runnable? = null
    /**
     * Main-thread handler created in onActivityCreated. The intro post and the repeating amount
     * stepper use it, so neither may run before that point.
     */
    lateinit var handler: Handler
    var timeZone = HashMap<String, String>()
    /**
     * Interval code last chosen on the chart. getLiveData only fetches when the page's interval
     * still equals it. "1" maps to "1MIN" in getPeriodFromInterval.
     */
    var currentInterval = "1"

    companion object {

        fun newInstance(): ChartViewFragment {
            return ChartViewFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d(TAG, "onCreateView() called with: inflater = $inflater, container = $container, savedInstanceState = $savedInstanceState")
        activity?.let { title = it.getString(R.string.chart) }
        toolBar()?.text = activity?.getString(R.string.chart)
        binding = ChartViewFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Kept as one field so the same instance can be removed in onPause after being added in
     * onResume.
     */
    private val updateChartObserver: Observer = Observer { _, _ -> updateLiveTickData() }

    private fun showIntro() {
        Log.d(TAG, "showIntro() called")
        // The intro runs only while this preference is false and the server does not hide chart
        // trading; introScreenClicked sets it to true.
        val introSeen = ATraderApp.prefs.pull("CHART_ICON_INTRO_SEEN", false)
        val oneClickTradingView = ATraderApp.mainActivity.binding.toolbar.rootView.findViewById<View>(R.id.oneClickTrading_clicked)

        // Both branches need the toolbar view oneClickTrading_clicked to be attached and visible;
        // otherwise nothing is shown and the intro stays unseen for a later call.
        if ((!introSeen) && (!ServersRepository.currentServer.hideChartTrading)) {
            if (ATraderApp.prefs.pull("CHART_TRADE_SHOW_HIDE", true)) {
                if (oneClickTradingView != null) {
                    if (oneClickTradingView.isAttachedToWindow && oneClickTradingView.visibility == View.VISIBLE) {
                        // post defers the intro until after the view's next layout pass, so the
                        // target view has a size and position to highlight.
                        ATraderApp.mainActivity.binding.toolbar.rootView.findViewById<View>(R.id.oneClickTrading_clicked).post {
                            val title = ATraderApp.appContext.getString(R.string.chartbutton_intro_Tittle)
                            val description = ATraderApp.appContext.getString(R.string.chartbutton_intro_Description)
                            ATraderApp.mainActivity.showIntroScreens(ATraderApp.mainActivity.setIntroTargetsView(
                                    ATraderApp.mainActivity.binding.toolbar.rootView.findViewById<View>(R.id.oneClickTrading_clicked),
                                    title, description),
                                    ::introScreenClicked)
                        }
                    }
                }
            } else {
                if (oneClickTradingView != null) {
                    if (oneClickTradingView.isAttachedToWindow && oneClickTradingView.visibility == View.VISIBLE) {
                        // Posts on the toolbar view oneClickTrading, but the intro target is still
                        // the oneClickTrading_clicked view found above.
                        ATraderApp.mainActivity.binding.toolbar.rootView.findViewById<View>(R.id.oneClickTrading).post {
                            val title = ATraderApp.appContext.getString(R.string.chartbutton_intro_Tittle)
                            val description = ATraderApp.appContext.getString(R.string.chartbutton_intro_Description)
                            ATraderApp.mainActivity.showIntroScreens(ATraderApp.mainActivity.setIntroTargetsView(
                                    oneClickTradingView,
                                    title, description),
                                    ::introScreenClicked)
                        }
                    }
                }
            }
        }
    }

    /**
     * Callback for the intro screen. It persists the seen flag, so later showIntro calls skip the
     * intro.
     */
    private fun introScreenClicked() {
        Log.d(TAG, "introScreenClicked: ")
        ATraderApp.prefs.push("CHART_ICON_INTRO_SEEN", true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.d(TAG, "onActivityCreated: ")
        super.onActivityCreated(savedInstanceState)
        // Created before setUpView and the posted intro because both, and the later repeating
        // task, post to this handler.
        handler = Handler(Looper.getMainLooper())
        setUpTimezone()
        // Must run before setUpView, which loads chartUrl; otherwise the default address would be
        // loaded instead of the server's.
        loadChartURL()
        setUpView()
        // Posted: from the drawer the fragment is created before the screen's menu items are shown.
        handler.post { showIntro() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        // Ticks are observed only while the fragment is resumed; each notification ends in
        // updateLiveTickData.
        NotificationService.instance.addObserver(
                "com.lanredor.arktrader.UpdateChartData", updateChartObserver
        )
    }

    override fun onPause() {
        Log.d(TAG, "onPause: ")
        super.onPause()
        NotificationService.instance.removeObserver(
                "com.lanredor.arktrader.UpdateChartData", updateChartObserver
        )
    }

    override fun onHiddenChanged(hidden: Boolean) {
        Log.d(TAG, "onHiddenChanged() called with: hidden = $hidden")
        super.onHiddenChanged(hidden)
        if (!hidden) {
            toolBar()?.text = activity?.getString(R.string.chart)
        }

        // When the fragment is shown again before any candles were posted, the page is reloaded so
        // it can ask for data again.
        if (!hidden && !isPostedChart) {
            Log.d(TAG, "onHiddenChanged: LOAD URL >> $chartUrl")
            binding.webViewChart.loadUrl(chartUrl)
        }
    }

    /**
     * Clears only the chart state fields; the WebView keeps its page until the next loadUrl.
     */
    fun resetChart() {
        Log.d(TAG, "resetChart: ")
        webViewBundle = null
        isPostedChart = false
        isLiveCall = false
        currentInterval = "1"
    }

    fun loadChartURL() {
        Log.d(TAG, "loadChartURL: ")
        // An empty server URL leaves the current chartUrl in place.
        if (ServersRepository.currentServer.pricesChartURL.isNotEmpty()) {
            chartUrl = ServersRepository.currentServer.pricesChartURL
        }
    }

    fun setUpView() {
        Log.d(TAG, "setUpView: ")
        // The stored preference is written back by setOneClickTradingMenuVisible, so a server that
        // hides chart trading also stores false here.
        if (!ServersRepository.currentServer.hideChartTrading && ATraderApp.prefs.pull("CHART_TRADE_SHOW_HIDE", true)) {
            setOneClickTradingMenuVisible(true)
        } else {
            setOneClickTradingMenuVisible(false)
        }
        val jsonObject = JSONObject()
        val symbolArray = JSONArray()

        // Only symbols with currencyTypeId 1 are offered to the chart. They are sorted by
        // upper-cased name, and that upper-cased name is also what the page receives.
        val symbolList = ArrayList(SymbolsRepository.symbolsList.filter {
            it.currencyTypeId == 1
        })

        symbolList.sortWith(compareBy { it.name.uppercase() })

        try {
            for (symbol in symbolList) {
                if (symbol.currencyTypeId == 1) {
                    val symbolObj = JSONObject()
                    symbolObj.put("symbol", symbol.name.uppercase())
                    // The page receives decimalDigits under the key pipLocation.
                    symbolObj.put("pipLocation", symbol.decimalDigits)
                    symbolArray.put(symbolObj)
                }
            }
            jsonObject.put("symbols", symbolArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // JavaScript is needed for the InitParams, postChartData, postLiveChartData and
        // updateLiveTickData calls made through javascript: URLs.
        binding.webViewChart.settings.javaScriptEnabled = true
        binding.webViewChart.settings.allowFileAccess = true
        binding.webViewChart.settings.textZoom = 100
        binding.webViewChart.settings.defaultTextEncodingName = "utf-8"
        binding.webViewChart.clearCache(true)
        // Exposes TradingWebInterface to page scripts as the global object Android. Only its
        // @JavascriptInterface methods are callable from the page.
        binding.webViewChart.addJavascriptInterface(TradingWebInterface(ATraderApp.appContext), "Android")

        binding.webViewChart.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                Log.d(TAG, "onConsoleMessage() called with: consoleMessage = ${consoleMessage.message()}")
                    Log.e(
                        "status",
                        "message from console : " + consoleMessage.message()
                    )
                return super.onConsoleMessage(consoleMessage)
            }
        }

        Log.d(TAG, "setUpView: LOAD URL >> $chartUrl")
        // Loaded before webViewClient is assigned below; the onPageFinished hook is attached right
        // after, in the same main-thread call.
        binding.webViewChart.loadUrl(chartUrl)

        binding.webViewChart.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                Log.d(TAG, "onPageFinished() called with: view = $view, url = $url")
                // Taken from ChartDataRepository.openingSymbolName, upper-cased in the ROOT locale
                // so it matches the upper-cased names in the symbol JSON.
                val symbol = ChartDataRepository.openingSymbolName.uppercase(Locale.ROOT)
                val isDarkTheme = if (ATraderApp.prefs.pull("is_night_mode", false)) "dark" else "light"
                val gmtOffset = AppManager.getInstance().gmtOffSet
                val user_server = AppManager.getInstance().currentServerName+"##"+ AppManager.getInstance().loggedInUserId
                // The outer quotes come from the javascript: call below. With symbol EURUSD, light
                // theme, offset 2 and server S with user 42, the call reads
                // InitParams('EURUSD','{"symbols":[...]}','light','2','3','S##42').
                val initParam: String = "$symbol','${jsonObject.toString()}','$isDarkTheme','$gmtOffset','3','$user_server"

                //setting up symbol data
                val symbolData = ChartDataRepository.symbols.find { symbol1 -> symbol1.name == symbol }
                // Fills the price fields and amount from the repository's symbol, so the trading
                // bar has values before any candles arrive.
                symbolData?.let {
                    setSymbolData(it.id)
                }
                Log.d(TAG, "onPageFinished: LOAD URL >> javascript:InitParams('$initParam')")
                binding.webViewChart.loadUrl("javascript:InitParams('$initParam')")

                ATraderApp.currentActivity()?.let { AppConfig.setActivityModes(it) }
            }
        }
        setupLongPressActions()

        // Users the server marks as quotes-only never see the one-click trading bar, whatever the
        // stored preference says.
        if (ServersRepository.currentServer.isQuotesOnlyUser(ATraderApp.prefs.pull("username", ""))) {
            binding.oneClickTradingLayout.visibility = View.GONE
        }
    }

    fun setOneClickTradingMenuVisible(visible: Boolean) {
        Log.d(TAG, "setOneClickTradingMenuVisible() called with: visible = $visible")
        // May be called before onCreateView has inflated the binding; in that case neither the
        // view nor the preference is touched.
        if (!this@ChartViewFragment::binding.isInitialized)
            return

        if (visible) {
            binding.oneClickTradingLayout.visibility = View.VISIBLE
            // Persisted, so setUpView and showIntro read the last choice the next time the screen
            // is built.
            ATraderApp.prefs.push("CHART_TRADE_SHOW_HIDE", true)

        } else {
            binding.oneClickTradingLayout.visibility = View.GONE
            ATraderApp.prefs.push("CHART_TRADE_SHOW_HIDE", false)
        }
    }

    private fun setSymbolDataColor(symbolId: Int) {
        Log.d(TAG, "setSymbolDataColor() called with: symbolId = $symbolId")
        // An unknown id falls back to a default Symbol, so the fields still get a color and a
        // formatted value.
        val symbol = SymbolsRepository.getSymbolById(symbolId) ?: Symbol()

        binding.tvBidVal.setBackgroundColor(symbol.getTextColor(symbol.bidChangeStatus))
        binding.sellBtn.setBackgroundColor(symbol.getTextColor(symbol.bidChangeStatus))
        binding.tvAskVal.setBackgroundColor(symbol.getTextColor(symbol.askChangeStatus))
        binding.buyBtn.setBackgroundColor(symbol.getTextColor(symbol.askChangeStatus))

        // Formats with as many decimals as the symbol defines, in the US locale so the decimal
        // separator is always a dot; for example 3 digits and 1.23456 give "1.235".
        val bidShown = String.format(Locale.US, "%." + symbol.decimalDigits + "f", symbol.bidWithSpread)
        binding.tvBidVal.text = bidShown

        val askShown = String.format(Locale.US, "%." + symbol.decimalDigits + "f", symbol.askWithSpread)
        binding.tvAskVal.text = askShown
    }

    fun setSymbolData(symbolId: Int) {
        Log.d(TAG, "setSymbolData() called with: symbolId = $symbolId")
        mSymbolId = symbolId
        // An unknown id yields a default Symbol, and orders would then be built from its prices.
        this@ChartViewFragment.mSymbol = SymbolsRepository.getSymbolById(mSymbolId) ?: Symbol()

        currencyPolicy = CurrencyPolicyRepository.getCurrencyPolicyById(mSymbolId)

        // Without a currency policy the stepper buttons and amount defaults have no limits to use,
        // so the price fields are left unchanged.
        if (currencyPolicy == null) {
            return
        }

        // Colors and prices come from ChartDataRepository.chartSymbolId, not from the symbolId
        // argument.
        setSymbolDataColor(ChartDataRepository.chartSymbolId.toInt())

        if (isSymbolChanged) {
            // Resets the amount to the policy minimum only when the chart switched symbols, so a
            // user-typed amount survives reloads of the same symbol.
            currencyPolicy?.let { binding.etAmount.setText(AppManager.getInstance().formatAmount(it.minimumAmountPerDeal)) }
        }
    }

    private fun setupLongPressActions() {
        Log.d(TAG, "setupLongPressActions: ")
        // Tapping a price works like tapping the matching buy or sell button; onClick maps both
        // ids to the same order type.
        binding.tvBidVal.setOnClickListener(this)
        binding.tvAskVal.setOnClickListener(this)
        binding.sellBtn.setOnClickListener(this)
        binding.buyBtn.setOnClickListener(this)
        // Once an empty amount has disabled buy and sell, a valid amount enables them again.
        binding.etAmount.doAfterTextChanged { if (!binding.buyBtn.isEnabled) checkAmountValid() }

        binding.bAmountAdd.setOnTouchListener { view, event ->
            if (currencyPolicy == null) {
                return@setOnTouchListener false
            }

            // Stops parents such as a scroll container from taking over the gesture while a step
            // button is held. ACTION_UP or ACTION_CANCEL then reaches this listener and stops the
            // stepper.
            view?.parent?.requestDisallowInterceptTouchEvent(true)

            view?.parent?.requestDisallowInterceptTouchEvent(true)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Holding plus steps the amount up by jumpAmount until maximumAmountPerDeal.
                    startRepeatingTask(binding.etAmount, "+", currencyPolicy!!.jumpAmount, currencyPolicy!!.maximumAmountPerDeal)
                }
                MotionEvent.ACTION_MOVE -> {
                    isPointInsideView(event.x, event.y, view)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    stopRepeatingTask()
                }
            }
            // Returning false leaves the event unconsumed, so the button's own press handling
            // still runs.
            false
        }

        binding.bAmountMinus.setOnTouchListener { view, event ->
            if (currencyPolicy == null) {
                return@setOnTouchListener false
            }
            view?.parent?.requestDisallowInterceptTouchEvent(true)
            Log.d(TAG, "setOnTouchListener: ")
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Holding minus steps the amount down by jumpAmount until
                    // minimumAmountPerDeal.
                    startRepeatingTask(binding.etAmount, "-", currencyPolicy!!.jumpAmount, currencyPolicy!!.minimumAmountPerDeal)
                }
                MotionEvent.ACTION_MOVE -> {
                    isPointInsideView(event.x, event.y, view)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    stopRepeatingTask()
                }
            }
            false
        }
    }

    /**
     * Only the most recent runnable is stored, so stopRepeatingTask can cancel only the task
     * started by the latest ACTION_DOWN.
     */
    private fun startRepeatingTask(view: EditText, type: String, offset: Double, limit: Double) {
        Log.d(TAG, "startRepeatingTask() called with: view = $view, type = $type, offset = $offset, limit = $limit")
        runnable = object : Runnable {
            override fun run() {
                val amount = view.text.toString()
                if (type == "+") {
                    if (amount.isNotEmpty()) {
                        // With amount 1.8, jump 0.5 and maximum 2, 1.8 + 0.5 = 2.3 is clamped to
                        // 2, and every later tick keeps writing 2.
                        var balance = BigDecimal(UtilsGeneral.doubleOrZero(amount)).add(BigDecimal(offset))
                        // never go above the maximum amount per deal
                        if (balance.compareTo(BigDecimal(limit)) > 0) balance = BigDecimal(limit)
                        view.setText(AppManager.getInstance().formatAmount(UtilsGeneral.doubleOrZero(balance)))
                    }
                } else {
                    if (amount.isNotEmpty()) {
                        // With amount 1.2, jump 0.5 and minimum 1, 1.2 − 0.5 = 0.7 is raised to 1.
                        var balance = BigDecimal(UtilsGeneral.doubleOrZero(amount)).subtract(BigDecimal(offset))
                        // never go below the minimum amount per deal
                        balance = if (balance.compareTo(BigDecimal(limit)) < 0) {
                            BigDecimal(limit)
                        } else {
                            balance
                        }
                        view.setText(AppManager.getInstance().formatAmount(UtilsGeneral.doubleOrZero(balance)))
                    }
                }

                // Reschedules itself every 100 ms even when the field is empty; the loop ends only
                // through stopRepeatingTask.
                handler.postDelayed(this, 100)
            }
        }
        // The first step runs on the next main-loop pass, so a quick tap still changes the amount
        // once.
        handler.post(runnable!!)
    }

    private fun stopRepeatingTask() {
        Log.d(TAG, "stopRepeatingTask: ")
        runnable?.let {
            handler.removeCallbacks(it)
        }
    }

    /**
     * Builds the view's on-screen rectangle and tests the point against it. A view at (100, 200)
     * sized 50×40 covers x 100–150 and y 200–240, so (120, 210) is inside.
     */
    private fun isPointInsideView(x: Float, y: Float, view: View): Boolean {
        Log.d(TAG, "isPointInsideView() called with: x = $x, y = $y, view = $view")
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val viewX = location[0]
        val viewY = location[1]
        // point is inside view bounds
        return Rect(viewX, viewY, viewX + view.width, viewY + view.height).contains(x.toInt(), y.toInt())
    }

    fun updateLiveTickData() {
        Log.d(TAG, "updateLiveTickData: ")
        // Ticks are ignored until a full candle set has been posted and a chart symbol name is
        // known.
        if (isPostedChart && ChartDataRepository.chartSymbolName.isNotEmpty()) {
            val bid: String = ChartDataRepository.getChartSymbol().bid.toString()
            // The WebView and the price fields must be touched on the main thread, so the
            // JavaScript call and repaint run through runOnUiThread.
            ATraderApp.currentActivity()!!.runOnUiThread {
                Log.d(TAG, "updateLiveTickData: LOAD URL >> javascript:updateLiveTickData('$bid')")
                binding.webViewChart.loadUrl("javascript:updateLiveTickData('$bid')")
                Log.e("chartViewFrag","updateLiveTickData: bid $bid")
                setSymbolDataColor(ChartDataRepository.chartSymbolId.toInt())
            }
        }else{
            Log.e(TAG, "updateLiveTickData: is empty")
            Log.e("chartViewFrag","updateLiveTickData: is empty")
        }
    }

    fun getPriceData(): ArrayList<SymbolPrice> {
        Log.d(TAG, "getPriceData: ")

        val data: ArrayList<SymbolPrice> = ArrayList()
        // Sorts the shared repository list in place, newest first, by comparing the date strings;
        // this gives time order only while every entry uses the same fixed-width format.
        ChartDataRepository.candleList.sortWith(compareByDescending { it.LocalDateTime })
        ChartDataRepository.candleList.forEach {
            // "yyyy-MM-dd HH:mm:ss" is 19 characters long, so a string longer than 20 is taken to
            // include the ".SSS" milliseconds part.
            val sdf = if (it.LocalDateTime.length > 20) SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH) else SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            // Candle times are read in a fixed zone at the server's offset; offset 2 gives 2 ×
            // 3600000 = 7,200,000 ms, so "10:00:00" becomes 08:00:00 GMT.
            sdf.timeZone = SimpleTimeZone((AppManager.getInstance().getServerGmtOffset() * 3600000).toInt(), "GMT")
            try {
                val date = sdf.parse(it.LocalDateTime)
                var timeStamp = date.time
                if (isLiveCall) {
                    // Live refreshes shift each candle one second earlier; a candle parsed as
                    // 09:15:00 is sent as 09:14:59.
                    timeStamp -= 1000
                }

                val model = SymbolPrice(
                        it.OpenPrice.toString(), it.ClosePrice.toString(), it.LowPrice.toString(), it.HighPrice.toString(), timeStamp.toString())
                data.add(model)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
        // The output is re-sorted oldest first by its epoch-millisecond string, parsed as Long.
        data.sortWith(compareBy { it.date_time?.toLong() })
        return data
    }

    /**
     * Returns the list as a JSON array string. getChartData places it inside single quotes in a
     * javascript: URL; the empty string is returned only from the exception path.
     */
    fun getPriceJsonData(priceArray: ArrayList<SymbolPrice>): String {
        Log.d(TAG, "getPriceJsonData() called with: priceArray = $priceArray")
        try {
            val gson = GsonBuilder().create()
            return gson.toJson(priceArray)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return ""
    }

    private fun getPeriodFromInterval(interval: String): String {
        Log.d(TAG, "getPeriodFromInterval() called with: interval = $interval")
        // Maps the page's interval codes to request period names. Codes not listed, such as "7",
        // fall to "1DAY".
        return when (interval) {
            "1" -> "1MIN"
            "2" -> "5MIN"
            "3" -> "15MIN"
            "4" -> "30MIN"
            "5" -> "1HR"
            "6" -> "4HR"
            "8" -> "1WEEK"
            "9" -> "1MON"
            else -> "1DAY"
        }
    }

    /**
     * Parses the text as GMT and then moves it back by gmtOffSet hours. With offset 3, "10:00"
     * becomes 07:00 GMT. If parsing fails, the current time is returned instead.
     */
    private fun stringToUtcDate(fromDateStr: String, pattern: String): Date {
        Log.d(TAG, "stringToUtcDate() called with: fromDateStr = $fromDateStr, pattern = $pattern")
        try {
            val simpleDateFormat = SimpleDateFormat(pattern, Locale.ENGLISH)
            simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT")
            val newDate = simpleDateFormat.parse(fromDateStr)

            val newOffset = -1 * AppManager.getInstance().gmtOffSet
            newDate.time = newDate.time + (newOffset * 60 * 60 * 1000).toLong()
            return newDate
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return Date()
    }

    /**
     * Formats in a fixed zone at the server's offset; with offset 2, 07:00 GMT prints as
     * "09:00:00".
     */
    private fun getDateStringByServerGMT(date: Date): String {
        Log.d(TAG, "getDateStringByServerGMT() called with: date = $date")
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        simpleDateFormat.timeZone = SimpleTimeZone((AppManager.getInstance().getServerGmtOffset() * 3600000).toInt(), "GMT")
        return simpleDateFormat.format(date)
    }

    private fun getMilliSecondsFromInterval(interval: String): Long {
        Log.d(TAG, "getMilliSecondsFromInterval() called with: interval = $interval")
        // Returns the candle length in milliseconds for an interval code; for example "5" gives 60
        // × 60 × 1000 = 3,600,000. Unknown codes, including "1", fall to one minute.
        return when (interval) {
            "2" -> (5 * 60 * 1000).toLong()
            "3" -> (15 * 60 * 1000).toLong()
            "4" -> (30 * 60 * 1000).toLong()
            "5" -> (60 * 60 * 1000).toLong()
            "6" -> (4 * 60 * 60 * 1000).toLong()
            "7" -> (24 * 60 * 60 * 1000).toLong()
            "8" -> (7 * 24 * 60 * 60 * 1000).toLong()
            "9" -> 2629800000L
            else -> (60 * 1000).toLong()
        }
    }

    /**
     * Fills timeZone with offset-text keys and zone IDs. Keys are written exactly as given, so "6
     * " is stored with its trailing space.
     */
    private fun setUpTimezone() {
        Log.d(TAG, "setUpTimezone() called")
        timeZone["0"] = "UTC"
        timeZone["1"] = "Africa/Lagos"
        timeZone["2"] = "Africa/Cairo"
        timeZone["3"] = "Asia/Bahrain"
        timeZone["3:30"] = "Asia/Tehran"
        timeZone["4"] = "Asia/Dubai"
        timeZone["5"] = "Asia/Ashkhabad"
        timeZone["5:30"] = "Asia/Kolkata"
        timeZone["5:45"] = "Asia/Kathmandu"
        timeZone["6 "] = "Asia/Almaty"
        timeZone["7"] = "Asia/Bangkok"
        timeZone["8"] = "Asia/Chongqing"
        timeZone["9"] = "Asia/Seoul"
        timeZone["10"] = "Australia/Brisbane"
        timeZone["10:30"] = "Australia/Adelaide"
        timeZone["11"] = "Australia/Sydney"
        timeZone["12"] = "Pacific/Auckland"
        timeZone["-3"] = "America/Argentina/Buenos_Aires"
        timeZone["-4"] = "America/Caracas"
        timeZone["-5"] = "America/Bogota"
        timeZone["-6"] = "America/Chicago"
        timeZone["-7"] = "America/Phoenix"
        timeZone["-8"] = "America/Los_Angeles"
        timeZone["-9"] = "America/Juneau"
        timeZone["-10"] = "Pacific/Honolulu"
    }

    override fun screenId(): Long {
        return Constants.NAV_ID_CHART
    }

    override fun onClick(v: View?) {
        Log.d(TAG, "onClick() called with: v = $v")
        val amountStr = binding.etAmount.text.toString()
        val amount = UtilsGeneral.doubleOrZero(amountStr)

        // Also greys out and disables both buttons when a price or the amount is missing.
        if (!checkAmountValid()) {
            return
        }

        var orderType = 0

        // No order is sent while the bid field shows the localized Sell label instead of a price.
        if (binding.tvBidVal.text.toString().equals(getString(R.string.trade_Sell), true)) {
            return
        }

        orderSLPrice = UtilsGeneral.doubleOrZero(binding.tvBidVal.text.toString())
        orderTPPrice = UtilsGeneral.doubleOrZero(binding.tvAskVal.text.toString())

        if (v == null) {
            return
        }

        when (v.id) {
            // Buy, whether from the button or the ask price, uses the symbol's ask and order type
            // 1.
            binding.buyBtn.id, binding.tvAskVal.id -> {
                orderType = 1
                newMarket(DataModel.MarketForm(mSymbol.askShown, mSymbol.serverTime, "", amount, "", mSymbolId, orderType, AppManager.getInstance().loggedInUserId.toInt()), v)
            }
            // Sell, whether from the button or the bid price, uses the symbol's bid and order type
            // 2.
            binding.sellBtn.id, binding.tvBidVal.id -> {
                orderType = 2
                newMarket(DataModel.MarketForm(mSymbol.bidShown, mSymbol.serverTime, "", amount, "", mSymbolId, orderType, AppManager.getInstance().loggedInUserId.toInt()), v)
            }
        }
    }

    /**
    Create New Market
     */
    private fun newMarket(marketForm: DataModel.MarketForm, v: View) {
        // Shows the progress HUD and sends a single-order list. Both outcomes hide the HUD and
        // re-enable the tapped view. On success a non-empty message is shown unless it equals the
        // close-done text, which is compared ignoring case and including its trailing newline.
        Log.d(TAG, "newMarket() called with: marketForm = $marketForm, v = $v")
        ATraderApp.mainActivity.showProgressHUD()
        CoroutineScope(Dispatchers.Main).launch {
            TradesRepository.newMarket((arrayListOf(marketForm)), object : RequestCallBack {
                override fun onSuccess(message: String) {
                    Log.d(TAG, "onSuccess() called with: message = $message")
                    ATraderApp.mainActivity.hideProgressHUD()
                    v.isEnabled = true
                    if(message.isNotEmpty() && !message.equals("Close Market Done Successfully.\n", true)) {
                        showResponseAlert(message)
                    }
                }

                override fun onFailure(th: Throwable) {
                    ATraderApp.mainActivity.hideProgressHUD()
                    v.isEnabled = true
                    AppManager.getInstance().showError(th, null)
                }
            })
        }
    }

    fun showResponseAlert(msg: String) {
        Log.d(TAG, "showResponseAlert() called with: msg = $msg")
        var message = msg

        // The connection-failure text is swapped first, so the checks below test the localized
        // replacement.
        if (message.contains("failed to connect to", true)) {
            message = ATraderApp.appContext.getString(R.string.failed_connect_server)
        }

        if(message.contains("No sell at loss", true)) {
            ATraderApp.mainActivity.commonOkDialog(getString(R.string.no_sell_at_loss), "", null)!!.show()
        }else if(message.contains("Your deal has been placed", true)) {
            return
        }else{
            AlertDialog.Builder(requireContext())
                .setTitle(AppManager.getInstance().currentServerName)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { di, _ -> di.cancel() }
                .show()
        }
    }

    /**
     * Any empty field, or an amount of just ".", disables both order buttons and paints them grey.
     * A valid state re-enables them but leaves them grey; setSymbolDataColor repaints them on the
     * next tick or symbol update.
     */
    fun checkAmountValid(): Boolean {
        Log.d(TAG, "checkAmountValid() called")
        val amount = binding.etAmount.text.toString()
        val bidShown = binding.tvBidVal.text.toString()
        val askShown = binding.tvAskVal.text.toString()
        if (bidShown.isEmpty() || askShown.isEmpty() || amount.isEmpty() || amount.equals(".", true)) {
            binding.buyBtn.isEnabled = false
            binding.buyBtn.setBackgroundColor(Color.GRAY)
            binding.sellBtn.isEnabled = false
            binding.sellBtn.setBackgroundColor(Color.GRAY)
            return false
        }
        binding.buyBtn.isEnabled = true
        binding.sellBtn.isEnabled = true
        return true
    }

    /**
     * JS Interface
     */

    inner class TradingWebInterface (private val mContext: Context) {

        /**
         * Page hook that does nothing on the app side.
         */
        @JavascriptInterface
        fun getNewTickData(currencyId: String) {
        }

        /**
         * Called from the page to refresh the current view. It is ignored until a full chart has
         * been posted. It sets isLiveCall even when nothing is fetched, and fetches only when the
         * interval and symbol still match. The fetch runs 500 ms later on a Timer thread.
         */
        @JavascriptInterface
        fun getLiveData(interval: String, symbolInfo: String, beforeDate: String, rows: Long) {
            Log.d(TAG, "getLiveData() called with: interval = $interval, symbolInfo = $symbolInfo, beforeDate = $beforeDate, rows = $rows")
            if(!isPostedChart){
                return
            }

            val chartTimePeriod = getPeriodFromInterval(interval)
            val beforeDateString = getDateStringByServerGMT(stringToUtcDate(beforeDate, "dd/MM/yyyy HH:mm"))

            // The page sends symbol names with spaces encoded as "%20"; they are decoded so they
            // compare with chartSymbolName.
            val symbolName = symbolInfo.replace("%20", " ", true)
            isLiveCall = true
            if(interval == currentInterval && ChartDataRepository.chartSymbolName.equals(symbolName, true)){
                Timer().schedule(500) {
                    getChartData(ChartDataRepository.chartSymbolId, chartTimePeriod, beforeDateString, rows, true)
                }
            }
        }

        /**
         * Called when the page needs a fresh full data set, for example after a drag or a symbol
         * or interval change. It records whether the symbol changed and resets both flags, so the
         * reply goes through postChartData and sets isPostedChart again.
         */
        @JavascriptInterface
        fun onChartDragged(interval: String, symbolInfo: String, beforeDate: String, rows: Long) {
            Log.d(TAG, "onChartDragged() called with: interval = $interval, symbolInfo = $symbolInfo, beforeDate = $beforeDate, rows = $rows")

            val chartTimePeriod = getPeriodFromInterval(interval)
            val beforeDateString = getDateStringByServerGMT(stringToUtcDate(beforeDate, "dd/MM/yyyy HH:mm"))
            val symbolName = symbolInfo.replace("%20", " ", true)
            if(ChartDataRepository.chartSymbolName != symbolName){
                isSymbolChanged = true
            }else{
                isSymbolChanged = false
            }
            ChartDataRepository.chartSymbolName = symbolName
            currentInterval = interval
            isLiveCall = false
            isPostedChart = false
            // Uses chartSymbolId as stored in the repository; only the name is updated here.
            getChartData(ChartDataRepository.chartSymbolId, chartTimePeriod, beforeDateString, rows, true)
        }

        /**
         * Lets page scripts show a short native toast through the app context.
         */
        @JavascriptInterface
        fun showToast(toast: String) {
            Log.d(TAG, "showToast() called with: toast = $toast")
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show()
        }

        fun getChartData(currencyId: String, period: String, offsetDate: String, limit: Long, withCandle: Boolean) {
            Log.d(TAG, "getChartData() called with: currencyId = $currencyId, period = $period, offsetDate = $offsetDate, limit = $limit, withCandle = $withCandle")
            ChartDataRepository.getChartData(currencyId, period, offsetDate, limit, withCandle, object : RequestCallBack {
                override fun onSuccess(message: String) {
                        val priceArray = getPriceData()
                            val priceData = getPriceJsonData(priceArray)
                            Log.e(
                                "CHART >>> ",
                                "ChartDataRepository: isLiveCall $isLiveCall"+"  currencyId $currencyId"
                            )
                            Log.e(
                                "chartViewFrag",
                                "ChartDataRepository: isLiveCall $isLiveCall"+"  currencyId $currencyId"
                            )
                            // A live reply only refreshes the drawn candles. A full reply replaces
                            // them and sets isPostedChart, which enables tick forwarding and later
                            // getLiveData fetches.
                            if (isLiveCall) {
                                Log.d(TAG, "onSuccess: LOAD URL >> javascript:postLiveChartData('$priceData')")
                                binding.webViewChart.loadUrl("javascript:postLiveChartData('$priceData')")
                            } else {
                                Log.d(TAG, "onSuccess: LOAD URL >> javascript:postChartData('$priceData')")
                                binding.webViewChart.loadUrl("javascript:postChartData('$priceData')")
                                isPostedChart = true
                            }

                    // Refreshes prices, colors and, when the symbol changed, the default amount
                    // from the requested currency id; the id text must parse as an Int.
                    setSymbolData(currencyId.toInt())
                }

                override fun onFailure(th: Throwable) {
                    // Failed requests leave the chart and both flags as they were and only report
                    // the error.
                    AppManager.getInstance().showError(th, null)
                }
            })
        }
    }
}
