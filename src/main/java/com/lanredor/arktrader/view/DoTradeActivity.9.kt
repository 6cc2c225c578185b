package com.lanredor.arktrader.view

import android.app.AlertDialog
import android.graphics.Color
import android.view.View
import android.widget.RadioGroup
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.databinding.ActivityDoTradeBinding
import com.lanredor.arktrader.utils.UtilsGeneral
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Observer
import java.util.TimeZone
import kotlinx.coroutines.launch

class DoTradeActivity : BaseActivity(), Observer, RadioGroup.OnCheckedChangeListener
    , View.OnClickListener
{
    lateinit var binding: ActivityDoTradeBinding
    private var expiryDate: String = ""

    // All three submit buttons are greyed and disabled together.
    private fun disableSubmit()
    {
        binding.bPlace.isEnabled = false
        binding.bPlace.setBackgroundColor(Color.GRAY)
        binding.bModifyPending.isEnabled = false
        binding.bModifyPending.setBackgroundColor(Color.GRAY)
        binding.bModifyMarket.isEnabled = false
        binding.bModifyMarket.setBackgroundColor(Color.GRAY)
    }

    private fun enableSubmit()
    {
        binding.bPlace.isEnabled = true
        binding.bPlace.setBackgroundColor(getColor(R.color.color_red_200))
        binding.bModifyPending.isEnabled = true
        binding.bModifyPending.setBackgroundColor(getColor(R.color.color_red_200))
        binding.bModifyMarket.isEnabled = true
        binding.bModifyMarket.setBackgroundColor(getColor(R.color.color_red_200))
    }

    private fun checkExpiryValid():Boolean
    {
        expiryDate = binding.etExpiry.text.toString()
        if (expiryDate.isEmpty())
        {
            return true
        }
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        val date = Calendar.getInstance()
        // The cutoff is 00:00:59.999 local time yesterday, so an expiry of today, parsed as
        // today's midnight, still counts as valid, while yesterday's date does not.
        date.add(Calendar.DAY_OF_YEAR, -1)
        date[Calendar.HOUR_OF_DAY] = 0
        date[Calendar.MINUTE] = 0
        date[Calendar.SECOND] = 59
        date[Calendar.MILLISECOND] = 999
        val current = date.time
        try
        {
            // Only the leading "yyyy-MM-dd" is read, so a trailing " HH:mm" is ignored and the
            // time of day never affects validity.
            val d = sdf.parse(expiryDate)
            return d.after(current)
        }
        catch (e: ParseException)
        {
            UtilsGeneral.firebaseRecordException(e)
            e.printStackTrace()
        }
        // An unparsable expiry is rejected, but an empty field is accepted as having no expiry.
        return false
    }

    private var isToastShowed = false
    // The toast is shown at most once per activity instance.
    private fun showAlertNoPolicy()
    {
        if (!isToastShowed)
        {
            val message = getString(R.string.do_trade_no_policy)
            Toast.makeText(this@DoTradeActivity, message, Toast.LENGTH_SHORT).show()
            isToastShowed = true
        }
    }

    fun showResponseAlert(msg: String)
    {
        // UI work runs in the lifecycle scope, and nothing is shown once the activity is
        // finishing.
        lifecycleScope.launch()
        {
            if (isFinishing)
            {
                return@launch
            }
            var message: String = msg
            // Server text is matched case-insensitively, and a placed deal closes the screen
            // without any alert.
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

    private fun showDatePicker()
    {
        var xDate = Date()
        expiryDate = binding.etExpiry.text.toString()

        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
        // A stored value that holds only a date fails this pattern, so the picker then starts from
        // the current moment.
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        try
        {
            if (expiryDate.isNotEmpty())
            {
                xDate = simpleDateFormat.parse(expiryDate) as Date
            }

        }
        catch (e: ParseException)
        {
            e.printStackTrace()
        }

        val calendar = Calendar.getInstance()
        calendar.time = xDate
        val minuteOfDay: Int = calendar[Calendar.HOUR_OF_DAY]
        val minute = calendar[Calendar.MINUTE]

        //MaterialTimePicker
        val timePicker = MaterialTimePicker.Builder()
            .setTitleText("Select a time")
            .setTimeFormat(TimeFormat.CLOCK_24H)
            .setInputMode(MaterialTimePicker.INPUT_MODE_KEYBOARD)
            .setHour(minuteOfDay)
            .setMinute(minute)
            .build()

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
            // The picker's selection is UTC midnight of the chosen day, so formatting in UTC keeps
            // that calendar day in any device zone.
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
            // Only the date is kept here; the time picker appends the time. If it is cancelled,
            // the field keeps the date alone.
            expiryDate = strDate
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

    private fun onTimeSelected(hour: Int, minute: Int)
    {
        // Pads single digits, e.g. hour 7 and minute 5 append " 07:05".
        val hourString = if (hour < 10) "0" + hour else hour
        val minuteString = if (minute < 10) "0" + minute else minute
        // Appends to the date just chosen, giving "yyyy-MM-dd HH:mm".
        expiryDate += " $hourString:$minuteString"
        binding.etExpiry.setText(expiryDate)
        checkPriceValid()
    }
}
