/*
 * Tests the language spinner in Settings, using openSettings and view from SettingsTest's
 * companion. Names are ordered so a_ runs before b_: a_ leaves the language on Hindi, and b_
 * checks that a fresh LoginActivity starts in it. Each change recreates the activity, so
 * controller.get() is read again after every selection instead of keeping the old instance.
 */
package com.lanredor.arktrader.view

import android.widget.ImageView
import android.widget.Spinner
import androidx.appcompat.app.AppCompatDelegate
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.AppTest.choose
import com.lanredor.arktrader.R
import com.lanredor.arktrader.view.SettingsTest.Companion.openSettings
import com.lanredor.arktrader.view.SettingsTest.Companion.view
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer

/** P2: the chosen language; the second test is the app's next start (the preferences outlive a test). */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class LanguageTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    @Test
    fun a_choosingALanguageRecreatesTheScreensInIt() {
        val controller = openSettings()
        val before = controller.get()
        assertEquals("en", before.resources.configuration.locales[0].language)
        // Spinner position 1 is the one the next assertions expect to store "ar".
        before.view<Spinner>(R.id.spLanguage).setSelection(1)
        AppTest.idleFor(1000)
        assertEquals("ar", ATraderApp.prefs.pull("selectedLanguage", "en"))
        val after = controller.get()
        assertEquals("ar", after.resources.configuration.locales[0].language)
        // The drawer's labels are now in Arabic, so Settings is chosen by its Arabic label.
        after.choose("الإعدادات")
        // Arabic turns the rows' arrows to the left.
        assertEquals(R.drawable.arrow_left, shadowOf(after.view<ImageView>(R.id.ivTncArrow).drawable).createdFromResId)
        assertEquals(1, after.view<Spinner>(R.id.spLanguage).selectedItemPosition)
        // Chinese, then Hindi: the drawer comes back in each.
        for ((position, settings) in listOf(3 to "设置", 2 to "सेटिंग्स")) {
            controller.get().view<Spinner>(R.id.spLanguage).setSelection(position)
            AppTest.idleFor(1000)
            controller.get().choose(settings)
            assertEquals(position, controller.get().view<Spinner>(R.id.spLanguage).selectedItemPosition)
        }
    }

    @Test
    fun b_theAppStartsInTheChosenLanguage() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The application-wide locale list must hold only "hi".
        assertEquals("hi", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        assertEquals("hi", login.resources.configuration.locales[0].language)
        // The stored choice is removed so later test classes start in the default language.
        ATraderApp.prefs.remove("selectedLanguage")
    }
}
