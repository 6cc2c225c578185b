/*
 * Stand-in for the KProgressHUD library (io.github.rupinderjeet:kprogresshud), which the registry does
 * not serve: a plain progress dialog with the members the app calls.
 */
package io.github.rupinderjeet.kprogresshud

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.widget.ProgressBar

class KProgressHUD private constructor(private val context: Context) {
    enum class Style { SPIN_INDETERMINATE }

    private var cancellable = true
    private var dimAmount = 0f
    private var windowColor = 0
    private var dialog: Dialog? = null

    val isShowing: Boolean
        get() = dialog?.isShowing == true

    /**
     * Style and animation speed are ignored here, and a default indeterminate ProgressBar is
     * always shown; the library uses them to pick and pace its spinner.
     */
    fun setStyle(style: Style): KProgressHUD = this

    fun setCancellable(cancellable: Boolean): KProgressHUD = apply { this.cancellable = cancellable }

    fun setAnimationSpeed(scale: Int): KProgressHUD = this

    fun setDimAmount(dimAmount: Float): KProgressHUD = apply { this.dimAmount = dimAmount }

    fun setWindowColor(color: Int): KProgressHUD = apply { windowColor = color }

    fun show(): KProgressHUD {
        val hud = dialog ?: Dialog(context).also { d ->
            val spinner = ProgressBar(context).apply {
                isIndeterminate = true
                background = GradientDrawable().apply { setColor(windowColor); cornerRadius = 24f }
                setPadding(48, 48, 48, 48)
            }
            d.setContentView(spinner)
            d.setCancelable(cancellable)
            d.window?.setBackgroundDrawable(ColorDrawable(0))
            d.window?.setDimAmount(dimAmount)
            dialog = d
        }
        hud.show()
        return this
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    companion object {
        @JvmStatic
        fun create(context: Context): KProgressHUD = KProgressHUD(context)
    }
}
