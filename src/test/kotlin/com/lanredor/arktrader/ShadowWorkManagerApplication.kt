package com.lanredor.arktrader

import android.app.Application
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowApplication

/**
 * The host's step that Robolectric skips: androidx.startup's provider never runs, so WorkManager is
 * initialised here when the Application's onCreate starts (ATraderApp calls super.onCreate first).
 */
@Implements(Application::class)
open class ShadowWorkManagerApplication : ShadowApplication() {
    @RealObject
    private lateinit var app: Application

    @Implementation
    open fun onCreate() {
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
    }
}
