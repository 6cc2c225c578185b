/*
 * Handles a pick from the language spinner: it saves the chosen locale code under the
 * selectedLanguage preference, applies that locale to the fragment's context and recreates
 * MainActivity so the new language takes effect.
 */
package com.lanredor.arktrader.view.fragment

import android.view.View
import android.widget.AdapterView
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.utils.updateLocale
import com.lanredor.arktrader.view.MainActivity
import java.util.Locale

class LanguageItemSelectedListener constructor(
    private val indexOfCurrentLanguage: Int,
    private val fragment: SettingsFragment,
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long,
    ) {
        // Picking the entry at indexOfCurrentLanguage returns early, so the current language
        // causes no preference write and no recreation.
        if (position == indexOfCurrentLanguage) return
        val selectedLanguage = parent?.getItemAtPosition(position)
            .toString()
        val languageCode = fragment.getLocaleCode(selectedLanguage)
        ATraderApp.prefs.push("selectedLanguage", languageCode)
        val locale = Locale(languageCode)

        fragment.requireContext().updateLocale(locale)
        (fragment.activity as MainActivity).recreate()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) = Unit

}
