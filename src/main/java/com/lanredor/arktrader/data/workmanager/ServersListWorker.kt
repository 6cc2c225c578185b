package com.lanredor.arktrader.data.workmanager

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.lanredor.arktrader.data.repository.ServersRepository

/**
 * Fetches the server list again and stores it; a failure is retried later.
 */
class ServersListWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result = try {
        ServersRepository.instance.fetchAndStore()
        Result.success()
    } catch (e: Exception) {
        Result.retry()
    }
}
