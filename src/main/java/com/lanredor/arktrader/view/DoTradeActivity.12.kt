package com.lanredor.arktrader.view

import android.app.AlertDialog
import android.os.CountDownTimer
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.model.CurrencyPolicy
import com.lanredor.arktrader.data.model.DataModel
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.databinding.ActivityDoTradeBinding
import com.lanredor.arktrader.view.fragment.UserListDialogFragment
import com.lanredor.arktrader.view.viewmodel.DoTradeViewModel
import java.util.ArrayList
import java.util.Observer
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DoTradeActivity : BaseActivity(),
    Observer,
    RadioGroup.OnCheckedChangeListener,
    View.OnClickListener {

    lateinit var binding: ActivityDoTradeBinding

    private lateinit var mSymbol : Symbol
    private var currencyPolicy : CurrencyPolicy? = null

    lateinit var viewModel: DoTradeViewModel

private fun showAccountList() {
        showProgressHUD()
        Log.e("showAccountList","showAccountList: show Progress");
        val dialog = UserListDialogFragment.newInstance()
        dialog.show(supportFragmentManager, dialog.tag)
        // DialogFragment.show commits its transaction asynchronously, so isVisible is normally
        // still false at this point and the progress HUD stays up.
        if(dialog.isVisible)
        {
            hideProgressHUD()
            Log.e("showAccountList","showAccountList: show hideProgressHUD");
        }
    }

    /**
     * Without a currency policy the step buttons get no touch handlers, so holding them does
     * nothing. The lot or unit scaling is chosen once here. If isAtLotAmount changes later, these
     * limits stay stale until this method runs again.
     */
    private fun setupLongPressActions(){
        if(currencyPolicy == null){
            return
        }
        // In unit mode the policy values are multiplied by the contract size. For example, a
        // maximumAmountPerDeal of 50 with a contractSize of 100000 gives a cap of 5,000,000.
        val counterAmtPlus = increaseIntegerOnTickAmount(binding.etAmount, if(isAtLotAmount()) currencyPolicy!!.jumpAmount else currencyPolicy!!.jumpAmount * mSymbol.contractSize, "+",
            if(isAtLotAmount()) currencyPolicy!!.maximumAmountPerDeal else currencyPolicy!!.maximumAmountPerDeal * mSymbol.contractSize)
        binding.bAmountAdd.setOnTouchListener { v, event ->
            // keep the parent from intercepting the held press
            v?.parent?.requestDisallowInterceptTouchEvent(true);
            when(event?.action) {
                MotionEvent.ACTION_DOWN -> counterAmtPlus.start()
                MotionEvent.ACTION_UP -> counterAmtPlus.cancel()
            }
            // Passing the event on keeps the button's own pressed and click handling. A null view
            // counts the event as consumed.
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

        // -Double.MAX_VALUE leaves the price with no practical lower limit. The stop-loss and
        // take-profit minus buttons use the same floor.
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
     * Builds a repeating timer for a hold-to-step button. The total is Long.MAX_VALUE, so onFinish
     * is not reached while the finger is down and only cancel() stops the ticks. Every tick calls
     * the view model with the limit, and count is never read.
     */
    private fun increaseIntegerOnTick(view: EditText, count: Double, type: String, limit: Double) : CountDownTimer {
        var countDownInterval = 100.toLong()
        return object: CountDownTimer(Long.MAX_VALUE, 100.toLong()) {
            override fun onTick(miliis: Long) {
                focusEditText(view, true)
                // restart once the seconds within the current minute fall to 52 or below
                if (TimeUnit.MILLISECONDS.toSeconds(miliis) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(
                            miliis
                        )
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

    private fun increaseIntegerOnTickAmount(view: EditText, count: Double, type: String, limit: Double) : CountDownTimer {
        // countDownInterval is read once when the timer is built. Later divisions only gate the
        // restarts, as in increaseIntegerOnTick.
        var countDownInterval = 100.toLong()
        val countDownTimer = object: CountDownTimer(Long.MAX_VALUE, countDownInterval) {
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
        return countDownTimer
    }

    /**
     * The progress HUD is shown before the request starts. The coroutine runs on the main
     * dispatcher in its own scope.
     */
    private fun newMarket(marketForm : ArrayList<DataModel.MarketForm>, v: View) {
        showProgressHUD()
        CoroutineScope(Dispatchers.Main).launch {
                newMarketCoroutine(marketForm, this@DoTradeActivity, v)
            }
    }


    /**
     * marketForm must not be empty because only its first entry builds the message. posType 1
     * reads as buy and any other value reads as sell.
     */
    private fun showTradeConfirmAlert(marketForm : ArrayList<DataModel.MarketForm>, symbol: Symbol, v: View) {

        val action = if(marketForm[0].posType == 1) getString(R.string.trade_buy) else getString(R.string.trade_sell)
        val message = String.format(getString(R.string.trade_confirm), action, AppManager.getInstance().formatAmount(marketForm[0].posAmount), symbol.name);
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.btn_confirmation))
            .setMessage(message)
            .setPositiveButton(getString(R.string.btn_yes)) { dialog, which ->
                dialog.cancel()
                // posType 2 sets the close alert flag before the order is sent.
                if (marketForm[0].posType == 2) {
                    AppManager.getInstance().setShowCloseAlert(true)
                }
                newMarket(marketForm, v)
            }.setNegativeButton(getString(R.string.btn_no)) { dialog, which ->
                v.isEnabled = true
            }.show()
    }

    /**
     * This dialog mirrors showTradeConfirmAlert, but its message shows no amount or symbol. It
     * still reads posType from the first entry.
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
}
