/*
 * Provides shared behaviour for screens that extend this activity: locale handling, fragment
 * transactions, a progress overlay, error dialogs, keyboard and touch control, and intro-tour
 * highlights. The language stored under "selectedLanguage" is applied in attachBaseContext.
 * onResume compares the app locale tags with those recorded in onCreate and recreates the screen
 * when they differ. The progress overlay is built lazily once and reused, and both showErrorDialog
 * and onDestroy dismiss it. Fragments placed by replaceFragment or popOrReplace are tagged with
 * their qualified class name, which is the name getFragmentByTag expects. Targets built by the
 * setIntroTargets helpers are passed to showIntroScreens or showIntroScreensSequence.
 */
package com.lanredor.arktrader.view

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import android.widget.Toolbar

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.utils.updateLocale
import com.lanredor.arktrader.utils.UtilsGeneral
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.getkeepsafe.taptargetview.TapTargetView

import io.github.rupinderjeet.kprogresshud.KProgressHUD

import java.util.Locale

import kotlin.reflect.KFunction0

open class BaseActivity : AppCompatActivity() {
    protected var progressHUD: KProgressHUD? = null
    /**
     * Language tags captured in onCreate; onResume compares against them to detect a locale change
     * made while this screen was not in the foreground.
     */
    private var currentLanguageTag: String? = null
    /**
     * Extra key under which openActivity stores the caller's bundle; a receiving screen must read
     * it with this same key.
     */
    private val INTENT_BUNDLE = "intent.bundle"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentLanguageTag = AppCompatDelegate.getApplicationLocales().toLanguageTags()
    }

    override fun onResume() {
        super.onResume()
        // Paired with setVisible(false) in onPause, so the window is visible only while the
        // activity is resumed.
        setVisible(true)
        val newLanguageTag = AppCompatDelegate.getApplicationLocales().toLanguageTags()
        if (newLanguageTag != currentLanguageTag) {
            // recreate rebuilds the activity, so attachBaseContext and onCreate run again:
            // resources load in the new locale and the stored tags are read afresh.
            recreate()
        }
    }

    override fun onPause() {
        super.onPause()
        setVisible(false)
    }

    override fun attachBaseContext(newBase: Context) {
        // Runs before onCreate, so every resource lookup in this activity uses the stored
        // language; with no saved value it falls back to "en".
        val selectedLanguage = ATraderApp.prefs.pull("selectedLanguage", "en")
        val context = newBase.updateLocale(Locale(selectedLanguage))
        super.attachBaseContext(context)
    }

    fun hideKeyboardFrom(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flag 0 hides the keyboard whether it was opened explicitly or implicitly.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun blockUiIfNeeded(shouldBlock: Boolean) {
        if (shouldBlock) {
            // While this flag is set the window ignores all touches, so callers must later call
            // blockUiIfNeeded(false) or the screen stays unresponsive.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    fun openActivity(mClass: Class<*>?, bundle: Bundle?) {
        val intent = Intent(this, mClass)
        intent.putExtra(INTENT_BUNDLE, bundle)
        startActivity(intent)
    }

    fun openActivityWithFinish(mClass: Class<*>?, clearBackStack: Boolean) {
        val intent = Intent(this, mClass)
        // finishAffinity closes this activity and the ones below it with the same affinity in the
        // task, so Back from the new screen does not return to them; otherwise only this screen
        // closes.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(intent)
        if (clearBackStack)
            finishAffinity()
        else
            finish()
    }

    fun replaceFragment(
        fragment: Fragment, addToBackStack: Boolean,
        @IdRes idContainer: Int, showAnim: Boolean, bottomToTopAnim: Boolean
    ) {
        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
        if (showAnim) {
            if (bottomToTopAnim)
                // setCustomAnimations takes enter, exit, popEnter and popExit in that order; the
                // bottom-to-top set uses slide_in_down for the last three.
                ft.setCustomAnimations(
                    R.anim.slide_in_up, R.anim.slide_in_down,
                    R.anim.slide_in_down, R.anim.slide_in_down
                )
            else ft.setCustomAnimations(
                R.anim.enter_in_anim, R.anim.enter_out_anim,
                R.anim.exit_out_anim, R.anim.exit_in_anim
            )
        }
        // The tag is the qualified class name, so getFragmentByTag with that name finds the
        // fragment; anonymous or local classes have no qualified name and get no tag.
        ft.replace(idContainer, fragment, fragment::class.qualifiedName)
        if (addToBackStack) {
            ft.addToBackStack(fragment::class.qualifiedName)
        }
        // Plain commit throws IllegalStateException when called after the activity state is saved,
        // unlike commitAllowingStateLoss in addOrReplaceFragment.
        ft.commit()
    }

    fun addOrReplaceFragment(
        fragment: Fragment,
        prevFragment: Fragment?,
        addToBackStack: Boolean,
        shouldHide: Boolean,
        @IdRes idContainer: Int
    ) {
        val transaction = this.supportFragmentManager.beginTransaction()
        try {
            if (!this.isFinishing && !this.supportFragmentManager.isDestroyed) {
                // Runs queued transactions first, so isAdded below reflects fragments committed
                // earlier but not yet executed.
                this.supportFragmentManager.executePendingTransactions()
                if (prevFragment != null) {
                    transaction.hide(prevFragment)
                }
                // A fragment that is already added is only shown again, which keeps its view and
                // state and avoids adding it twice.
                if (!fragment.isAdded) {
                    transaction.add(idContainer, fragment)
                } else {
                    transaction.show(fragment)
                }
                // Allowing state loss means a commit after onSaveInstanceState is dropped on
                // restore instead of throwing.
                transaction.commitAllowingStateLoss()
            }
        } catch (exc: IllegalStateException) {
            // Failures are logged and sent to Firebase, not rethrown, so the caller continues.
            exc.printStackTrace()
            UtilsGeneral.firebaseRecordException(exc)
        }
    }

    fun popOrReplace(fragment: Fragment, prevFragment: Fragment, isAdded: Boolean, @IdRes idContainer: Int) {
        this.supportFragmentManager.beginTransaction().apply {
            if (isAdded) {
                this.show(fragment)
                // Pops back-stack entries down to and including the latest one named
                // "ChartTransaction"; if no entry has that name, nothing is popped.
                this@BaseActivity.supportFragmentManager.popBackStack(
                    "ChartTransaction",
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            } else {
                this.replace(idContainer, fragment, fragment::class.qualifiedName)
            }
        }.commit()
    }
    fun getFragmentByTag(className: String?): Fragment? {
        return this.supportFragmentManager.findFragmentByTag(className)
    }

    /**
     * Synchronized on the activity, so concurrent callers cannot each create a HUD.
     */
    @Synchronized
    fun showProgressHUD() {
        if (progressHUD == null) {
            // Built once per activity and reused; it cannot be cancelled by the user and stays up
            // until hideProgressHUD.
            progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .setWindowColor(getColor(R.color.color_red_200))
        }
        progressHUD!!.show()
    }

    fun hideKeyboard() {
        val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view: View? = currentFocus
        // Without a focused view there is no window token, so nothing is hidden.
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(
                view.windowToken,
                0
            )
        }
    }

    @Synchronized
    fun hideProgressHUD() {
        // Does nothing when the HUD was never created or is not showing.
        if (progressHUD != null && progressHUD!!.isShowing) progressHUD!!.dismiss()
    }

    fun showToast(message: String) {
        // Posting to the UI thread lets background threads call this directly.
        runOnUiThread {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onDestroy() {
        // Dismisses the overlay first so its window closes together with the activity.
        hideProgressHUD()
        super.onDestroy()
    }

     open fun showErrorDialog(message: String) {
        // With a null listener, pressing OK just dismisses the dialog.
        showErrorDialog(message, null)
    }

    open fun showErrorDialog(message: String, onClickListener: DialogInterface.OnClickListener?) {
        hideProgressHUD()
        try {
            // The title is the current server name; a null dialog from an override is skipped, and
            // any exception is recorded instead of thrown.
            commonOkDialog(AppManager.getInstance().currentServerName, message, onClickListener)?.show()
        } catch (e: Exception) {
            UtilsGeneral.firebaseRecordException(e)
        }
    }

    fun setIntroTargetsRect(targetView: View, title: String, description: String): TapTarget {
        val location = IntArray(2)
        targetView.getLocationInWindow(location)
        val left = location[0]
        val top = location[1]
        // The area is twice the view's size, anchored at its top-left corner: a 40x30 view at
        // (100, 200) gives Rect(100, 200, 180, 260).
        val bounds = Rect(0, 0, targetView.width * 2, targetView.height * 2)
        bounds.offset(left, top)
        return TapTarget.forBounds(bounds,
            title,
            description)
            .outerCircleColor(R.color.color_red_price)
            .outerCircleAlpha(0.96f)
            .targetCircleColor(R.color.transparent)
            .titleTextSize(20)
            .titleTextColor(R.color.white)
            .descriptionTextSize(14)
            .textTypeface(Typeface.SANS_SERIF)
            .dimColor(R.color.black)
            .drawShadow(true)
            .cancelable(true)
            .tintTarget(false)
            .transparentTarget(false)

    }
    fun setIntroTargetsToolbar(targetView: Toolbar, title: String, description: String): TapTarget {

        // Highlights the toolbar's navigation icon instead of a measured area; the styling matches
        // setIntroTargetsRect.
        return TapTarget.forToolbarNavigationIcon(targetView,
            title,
            description)
            .outerCircleColor(R.color.color_red_price)
            .outerCircleAlpha(0.96f)
            .targetCircleColor(R.color.transparent)
            .titleTextSize(20)
            .titleTextColor(R.color.white)
            .descriptionTextSize(14)
            .textTypeface(Typeface.SANS_SERIF)
            .dimColor(R.color.black)
            .drawShadow(true)
            .cancelable(true)
            .tintTarget(false)
            .transparentTarget(false)

    }

    fun setIntroTargetsView(targetView: View, title: String, description: String): TapTarget {

         // Same styling, except transparentTarget(true) lets the view show through the target
         // circle.
         return TapTarget.forView(targetView,
            title,
            description)
            .outerCircleColor(R.color.color_red_price)
            .outerCircleAlpha(0.96f)
            .targetCircleColor(R.color.transparent)
            .titleTextSize(20)
            .titleTextColor(R.color.white)
            .descriptionTextSize(14)
            .textTypeface(Typeface.SANS_SERIF)
            .dimColor(R.color.black)
            .drawShadow(true)
            .cancelable(true)
            .tintTarget(false)
            .transparentTarget(true)

    }

    fun showIntroScreens(target: TapTarget, introScreenClicked: KFunction0<Unit>) {
        // Shared by the click, cancel and timeout paths: the first to run clears it and invokes
        // the callback, and the others return, so the callback runs at most once.
        var isTapTargetShowing = true
        TapTargetView.showFor(this, target,
            object : TapTargetView.Listener() {
                override fun onTargetClick(view: TapTargetView) {
                    super.onTargetClick(view)
                    if (!isTapTargetShowing) return
                    isTapTargetShowing = false
                    introScreenClicked.invoke()
                }

                override fun onTargetCancel(view: TapTargetView) {
                    super.onTargetCancel(view)
                    if (!isTapTargetShowing) return
                    isTapTargetShowing = false
                    introScreenClicked.invoke()
                }
            })
        // Continue automatically if the target is still showing after 5 seconds
        Handler(Looper.getMainLooper()).postDelayed({
            // After 5000 ms the callback runs if the user has neither tapped nor cancelled. A tap
            // after that only closes the target.
            if (isTapTargetShowing) {
                isTapTargetShowing = false
                introScreenClicked.invoke()
            }
        }, 5000)
    }

    fun showIntroScreensSequence(target: List<TapTarget>, introScreenClicked: KFunction0<Unit>) {
        // The callback runs when the last target finishes or the sequence is cancelled; single
        // steps are ignored.
        TapTargetSequence(this).targets(target).listener(object : TapTargetSequence.Listener {
            override fun onSequenceFinish() {
                introScreenClicked.invoke()
            }

            override fun onSequenceStep(lastTarget: TapTarget, targetClicked: Boolean) {
            }

            override fun onSequenceCanceled(lastTarget: TapTarget) {
                introScreenClicked.invoke()
            }
        })
            .start();
    }

    open fun commonOkDialog(
        title: String,
        msg: String,
        onClickListener: DialogInterface.OnClickListener?
    ): Dialog? {
        var message = msg
        // The match ignores case, so "Failed to connect to host" is replaced with the localized
        // message; other messages pass through unchanged.
        if (message.contains("failed to connect to", ignoreCase = true)) {
            message = ATraderApp.appContext.getString(R.string.failed_connect_server)
        }
        val alertDialog = AlertDialog.Builder(this)
        // The dialog is not cancelable: Back and outside touches do not close it, so the user must
        // press OK.
        alertDialog.setCancelable(false)
        alertDialog.setTitle(title)
        alertDialog.setMessage(message)

        // OK uses the negative-button slot, so the listener receives
        // DialogInterface.BUTTON_NEGATIVE as the button id.
        alertDialog.setNegativeButton(getString(R.string.btn_ok), onClickListener)
        return alertDialog.create()
    }
}
