/*
 * Base fragment with keyboard helpers, activity and fragment navigation, and access to the host's
 * toolbar text. Whenever the fragment starts or is shown again, it records its screen id as the
 * last screen, both in prefs and, on the IO dispatcher, for the active account through
 * UnPwRepository. Subclasses identify themselves by overriding screenId; the toolbar helpers
 * assume the host is MainActivity.
 */
package com.lanredor.arktrader.view.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.data.repository.UnPwRepository
import com.lanredor.arktrader.view.MainActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

open class BaseFragment : Fragment(){

    /**
     * Text pushed into the host toolbar each time the fragment is unhidden.
     */
    var title = ""

    protected fun hideKeyboardFrom(context: Context, view: View) {
        val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    protected fun showKeyboard(context: Context) {
        val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    protected fun openActivity(context: Context, mClass: Class<*>) {
        val intent = Intent(context, mClass)
        startActivity(intent)
    }

    protected fun openActivity(context: Context, mClass: Class<*>, bundle: Bundle) {
        val intent = Intent(context, mClass)
        // The whole bundle is nested under INTENT_BUNDLE, so the started activity must read it
        // back with that key.
        intent.putExtra(INTENT_BUNDLE, bundle)
        startActivity(intent)
    }

    protected fun replaceFragment(fragment: Fragment, addToBackStack: Boolean, idContainer: Int) {
        val transaction = activity!!.supportFragmentManager.beginTransaction()
        // The fully qualified class name serves as both tag and back-stack name, so a fragment can
        // later be found by its class.
        transaction.replace(idContainer, fragment, fragment::class.qualifiedName)
        if (addToBackStack) {
            transaction.addToBackStack(fragment::class.qualifiedName)
        }
        // This lets the commit run after the activity saved its state, at the cost of losing the
        // transaction if that state is restored.
        transaction.commitAllowingStateLoss()
    }

    protected fun toolBar(): TextView? {
        return if (activity != null) {
            // Throws ClassCastException if the fragment is hosted by any other activity.
            val mainActivity = activity as MainActivity
            return mainActivity.toolBarText
        } else
            null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only becoming visible updates the title and last screen; hiding changes nothing.
        if (!hidden) {
            toolBar()?.text = title
            saveScreenState()
        }
    }

    // Remembers this screen as the last one shown, in prefs and in the account record
    private fun saveScreenState() {
        if(ATraderApp.firstScreenLaunched && ATraderApp.prefs.pull("isOpenFromLeft", true)) {
            ATraderApp.prefs.push("LAST_SCREEN", screenId())
            saveLastScreenToDb()
        }
    }

    /**
     * The default screenId() is evaluated on the calling thread, before the coroutine starts.
     */
    protected fun saveLastScreenToDb(screenId: Long = screenId()) {
        CoroutineScope(Dispatchers.IO).launch {
            this.async {
                // Index guard: with 2 accounts and activeIndex 2, the save is skipped instead of
                // throwing.
                if (ATraderApp.mainActivity.accountDetailsList.size > ATraderApp.mainActivity.activeIndex.toInt()) {
                    UnPwRepository.saveLastScreen(
                        ATraderApp.mainActivity.accountDetailsList[ATraderApp.mainActivity.activeIndex.toInt()], screenId)
                }
            }
        }
    }

    /**
     * Same save as saveLastScreenToDb, also passing the remember flag to the repository.
     */
    protected fun saveLastScreenEnabled(remember: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            this.async {
                if (ATraderApp.mainActivity.accountDetailsList.size > ATraderApp.mainActivity.activeIndex.toInt()) {
                    UnPwRepository.saveLastScreen(
                        ATraderApp.mainActivity.accountDetailsList[ATraderApp.mainActivity.activeIndex.toInt()], screenId(), remember)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Together with onHiddenChanged, this covers both first display and re-showing a hidden
        // fragment.
        saveScreenState()
    }

    /**
     * Subclasses override this; unless they do, the quotes screen id is saved.
     */
    protected open fun screenId(): Long {
        return Constants.NAV_ID_QUOTES
    }

    companion object {

        const val INTENT_BUNDLE = "intent.bundle"
    }
}
