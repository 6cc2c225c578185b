/*
 * Tests the update offer and the install-permission round trip. StandInServer reports build 2200
 * for the whole class, so each login sees an offer, found by its update_available text. Accepting
 * it starts the unknown-sources settings screen for result with request code 101; the result,
 * combined with whether the package manager allows installs, decides whether one request reaches
 * the DownloadManager. downloads() returns the Robolectric shadow that counts those requests.
 */
package com.lanredor.arktrader.view

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.provider.Settings
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.repository.ServersRepository
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.StandInServer

/**
 * S6: a server list that names a newer androidBuild than the app's (2116) offers the download of
 * its androidURL; without the install permission the app first asks for it in the settings.
 */
@RunWith(RobolectricTestRunner::class)
class InAppUpdateTest {
    companion object {
        @JvmStatic @BeforeClass fun start() {
            AppTest.startServer()
            // Set before any login fetches the server list, so the first list already names the
            // newer build.
            StandInServer.state.androidBuild = "2200"
        }
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    private fun offer(main: Activity) = AppTest.dialog(main.getString(R.string.update_available))
    private fun downloads(main: Activity) = shadowOf(main.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)

    @Test
    fun aNewerBuildIsDownloadedOnceInstallsAreAllowed() {
        val main = AppTest.login("demo", "demo123").get()
        // Confirms the fetched server record carries the build before the offer is judged.
        assertEquals("2200", ServersRepository.currentServer.androidBuild)
        AppTest.press(offer(main)!!, DialogInterface.BUTTON_POSITIVE)
        AppTest.idleFor(1000) { shadowOf(main).peekNextStartedActivityForResult() != null }

        // Started-for-result intents are drained until the one with request code 101; first throws
        // if none is found.
        val settings = generateSequence { shadowOf(main).nextStartedActivityForResult }.first { it.requestCode == 101 }
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.action)
        assertEquals("package:" + main.packageName, settings.intent.dataString)
        // Nothing may be downloaded while the permission is still unanswered.
        assertEquals(0, downloads(main).requestCount)

        shadowOf(main.packageManager).setCanRequestPackageInstalls(true)
        // The permission is granted first, then RESULT_OK is delivered for the settings intent, as
        // on return from that screen.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null)
        assertEquals(1, downloads(main).requestCount)
        // The request's id is not known here, so ids 0 to 9 are probed and the first one that
        // yields a request is used.
        val request = (0L..9L).firstNotNullOf { downloads(main).getRequest(it) }
        assertEquals("http://localhost:8780/app.apk", shadowOf(request).uri.toString())
    }

    @Test
    fun refusingTheInstallPermissionDownloadsNothing() {
        val main = AppTest.login("demo", "demo123").get()
        // Installs are explicitly disallowed so the result path finds no permission.
        shadowOf(main.packageManager).setCanRequestPackageInstalls(false)
        AppTest.press(offer(main)!!, DialogInterface.BUTTON_POSITIVE)
        AppTest.idleFor(1000) { shadowOf(main).peekNextStartedActivityForResult() != null }
        val settings = generateSequence { shadowOf(main).nextStartedActivityForResult }.first { it.requestCode == 101 }
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Permission denied. Cannot install the APK.", ShadowToast.getTextOfLatestToast())
        assertEquals(0, downloads(main).requestCount)
    }

    @Test
    fun noOfferWhenTheServerHasNoNewerBuild() {
        // The first login's offer is dismissed so it cannot be found again by offer() below and
        // mistaken for a new one.
        offer(AppTest.login("demo", "demo123").get())!!.dismiss()
        try {
            // The list comes again (as the periodic refresh brings it) with the app's own build.
            StandInServer.state.androidBuild = "2116"
            ServersRepository.instance.fetchAndStore()
            // A new MainActivity reads the refetched list; with 2116, the same build as the app's,
            // no offer may appear.
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            AppTest.idleFor(500)
            assertNull(offer(main))
        } finally {
            StandInServer.state.androidBuild = "2200"
            ServersRepository.instance.fetchAndStore()
        }
    }
}
