package com.lanredor.arktrader.view

import android.app.AlertDialog
import android.content.DialogInterface
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioGroup
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.global.ActionType
import com.lanredor.arktrader.data.model.CurrencyPolicy
import com.lanredor.arktrader.data.model.DataModel
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.data.repository.FSRepository
import com.lanredor.arktrader.databinding.ActivityDoTradeBinding
import com.lanredor.arktrader.utils.UtilsGeneral
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import java.util.Observer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DoTradeActivity : BaseActivity(), Observer,
        RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    lateinit var binding: ActivityDoTradeBinding

    private var currencyPolicy: CurrencyPolicy? = null

    private var mActionType = ActionType.NEW_TRADE



    fun newEntryForm(entryForm: ArrayList<DataModel.EntryOrderForm>, v: View) {
        // The progress indicator appears before the coroutine starts on the main thread.
        showProgressHUD()
        CoroutineScope(Dispatchers.Main).launch { newEntryFormCoroutine(entryForm, this@DoTradeActivity, v) }
    }

    private fun showMultiTradeNewEntryAlert(entryForm: ArrayList<DataModel.EntryOrderForm>, v: View) {
            val message = getString(R.string.multiple_trade_confirm)

       AlertDialog.Builder(this)
               .setTitle(getString(R.string.btn_confirmation))
               .setMessage(message)
               .setPositiveButton(getString(R.string.btn_yes)) { dialog: DialogInterface, _: Int ->
           dialog.cancel()
                  // Only No enables the view again here.
                  newEntryForm(entryForm, v)
        }
        .setNegativeButton(getString(R.string.btn_no)) { _: DialogInterface, _: Int ->
                    v.isEnabled = true
        }.show()
    }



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

            // With no anchor view the balloon is built but never shown.
            if (view != null) {
                builder.showAlignBottom(view)
            }
        }
    }

    private fun getMaxBuyAmount(symbol: Symbol): String {

        // Without a policy, no limit can be worked out and the field gets an empty string.
        if(currencyPolicy == null)
            return ""

        // Free margin is balance plus credit minus the margin already in use.
        val free_margin = FSRepository.mFs.balance + FSRepository.mFs.credit - FSRepository.mFs.usedMargin

        // Policy type 1 gives a fixed margin per lot. Otherwise it is a percentage of the lot's
        // value at the ask price, e.g. 1.1 ask × 100000 contract × 2% = 2200 per lot.
        val margin = if (currencyPolicy!!.requiredMarginTypeId == 1) {
            currencyPolicy!!.requiredMargin!!.toDouble()
        }
        else{
            symbol.askWithSpread!!.toDouble()*(symbol.contractSize!!.toDouble())*((currencyPolicy!!.requiredMargin!!.toDouble())/100)
        }
        // With 11000 free margin and 2200 per lot this gives 5 lots.
        var maxLot = free_margin/margin

        // Used margin above balance plus credit makes this negative, so it is clamped to zero.
        if(maxLot < 0.0)
            maxLot = 0.0

        return AppManager.getInstance().formatAmount(UtilsGeneral.roundOffDecimal(maxLot)!!)
    }

    private fun getMaxSellAmount(symbol: Symbol): String {
        var max_amount = ""
        // The sell limit is the amount of the last buy net deal on this symbol. With no such deal
        // it stays empty.
        AppManager.getInstance().buyNetDeals.findLast{netDeal -> netDeal.symbol!!.id == symbol.id}?.let{
            max_amount = AppManager.getInstance().formatAmount(UtilsGeneral.roundOffDecimal(UtilsGeneral.doubleOrZero(it.amount))!!)
        }

        return max_amount
    }



    private fun setEditTextImeOptions() {

        // For these actions the comment is the last field, so the keyboard shows Done. Otherwise
        // Next moves on.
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


    fun registerEditText(et: EditText) {

        et.setOnFocusChangeListener { _, hasFocus -> focusEditText(et, hasFocus) }

        et.setOnClickListener { focusEditText(et, true) }

        // Let the field handle the touch itself while keeping its input type unchanged
        et.setOnTouchListener { v, event ->
            val et = v as EditText
            // Save the input type, let the field handle the touch, then restore the type.
            // Returning true consumes the event.
            val inputType = et.inputType
            et.onTouchEvent(event)
            et.inputType = inputType
            true
        }
        val inputType = et.inputType
        // Suggestions are turned off on top of whatever input type the layout set.
        et.inputType = inputType or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    }

}
