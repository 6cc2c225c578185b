/*
 * Stored data is cleared once before the class runs. The test then waits through AppTest.idleFor
 * until some toast exists, and expects its text to be check_network.
 */
package com.lanredor.arktrader

import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppStartOfflineTest {
    companion object {
        @JvmStatic @BeforeClass fun clean() = AppTest.clearRealm()
    }

    @Test
    fun failedServerListFetchShowsCheckNetwork() {
        AppTest.idleFor(5000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(ATraderApp.appContext.getString(R.string.check_network), ShadowToast.getTextOfLatestToast())
    }
}
