/*
 * Counts app opens in shared preferences and, once the count reaches the threshold passed to
 * showAfter, shows a dialog with a five-star bar. The setters configure text, title, force mode,
 * upper bound and listeners, and return the dialog for chaining, so they must run before
 * showAfter. A rating made by the user sets the disabled flag, closes the dialog and calls one of
 * the two listeners. The cancel button sets the flag only outside force mode.
 */
package com.lanredor.arktrader.utils.fivestarsdialog

import android.app.AlertDialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

interface NegativeReviewListener {
    fun onNegativeReview(stars: Int)
}

interface ReviewListener {
    fun onReview(stars: Int)
}

/**
 * Asks for a rating once the app has been opened enough times. Ratings up to the upper bound go
 * to the negative-review listener (which writes to supportEmail); higher ones to the review
 * listener. Once rated, or once declined in non-force mode, it stays away.
 */
class FiveStarsDialog(private val context: Context, val supportEmail: String) {
    /**
     * The numOfAccess and disabled keys live in the preferences file named after the package,
     * shared with any other code using that file.
     */
    private val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    private var rateText = ""
    private var title = ""
    private var forceMode = false
    /**
     * Ratings at or below this go to the negative listener; with 4, stars 1 to 4 are negative and
     * only 5 counts as a review.
     */
    private var upperBound = 4
    private var negativeReviewListener: NegativeReviewListener? = null
    private var reviewListener: ReviewListener? = null

    fun setRateText(text: String) = apply { rateText = text }
    fun setTitle(text: String) = apply { title = text }
    fun setForceMode(force: Boolean) = apply { forceMode = force }
    fun setUpperBound(bound: Int) = apply { upperBound = bound }
    fun setNegativeReviewListener(listener: NegativeReviewListener) = apply { negativeReviewListener = listener }
    fun setReviewListener(listener: ReviewListener) = apply { reviewListener = listener }

    fun showAfter(numberOfAccess: Int) {
        // The counter grows on every call, even when the dialog is disabled. With showAfter(3),
        // the third call and every later one show the dialog until it is disabled.
        val count = prefs.getInt("numOfAccess", 0) + 1
        prefs.edit().putInt("numOfAccess", count).apply()
        if (count >= numberOfAccess && !prefs.getBoolean("disabled", false)) show()
    }

    private fun show() {
        val stars = RatingBar(context).apply { numStars = 5; stepSize = 1f }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // These padding values are pixels, not dp.
            setPadding(48, 24, 48, 0)
            addView(TextView(context).apply { text = rateText })
            addView(stars, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        val dialog = AlertDialog.Builder(context).setTitle(title).setView(content)
            .setNegativeButton(android.R.string.cancel) { _, _ -> if (!forceMode) disable() }
            .create()
        stars.setOnRatingBarChangeListener { _, rating, fromUser ->
            if (!fromUser) return@setOnRatingBarChangeListener
            disable()
            dialog.dismiss()
            // stepSize 1 keeps ratings whole; for example, 3.0 with bound 4 calls
            // onNegativeReview(3). When the matching listener was not set, nothing is called.
            if (rating <= upperBound) negativeReviewListener?.onNegativeReview(rating.toInt())
            else reviewListener?.onReview(rating.toInt())
        }
        dialog.show()
    }

    private fun disable() {
        prefs.edit().putBoolean("disabled", true).apply()
    }
}
