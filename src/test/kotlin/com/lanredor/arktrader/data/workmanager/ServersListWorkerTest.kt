package com.lanredor.arktrader.data.workmanager

import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.AppTest
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.model.realm.ServerRealm
import com.lanredor.arktrader.data.repository.ServersRepository
import io.realm.kotlin.Realm
import io.realm.kotlin.ext.query
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
class ServersListWorkerTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = AppTest.startServer()
        @JvmStatic @AfterClass fun stop() = StandInServer.stop()
    }

    @Test
    fun periodicWorkFetchesTheListAgainAndStoresIt() {
        AppTest.idleFor(5000) { AppManager.getInstance().serversFetched }
        // Deletes every ServerRealm in one blocking write and closes the Realm, so the count of 2
        // afterwards can only come from the worker's run.
        Realm.open(ATraderApp.realmConfig).apply { writeBlocking { delete(query<ServerRealm>().find()) }; close() }
        assertEquals(0, ServersRepository.instance.getServerList().size)

        val context = ApplicationProvider.getApplicationContext<ATraderApp>()
        // The work is looked up by its tag, the worker's class name; single() fails if the app
        // enqueued it more than once or not at all.
        val work = WorkManager.getInstance(context).getWorkInfosByTag(ServersListWorker::class.java.name).get().single()
        WorkManagerTestInitHelper.getTestDriver(context)!!.run {
            setAllConstraintsMet(work.id)
            setPeriodDelayMet(work.id)
        }

        assertEquals(2, ServersRepository.instance.getServerList().size)
        val state = WorkManager.getInstance(context).getWorkInfoById(work.id).get()!!.state
        // A periodic work returns to ENQUEUED after a run instead of ending in SUCCEEDED.
        assertEquals(WorkInfo.State.ENQUEUED, state)
    }
}
