/*
 * Schedules the sync worker through WorkManager as a periodic job and an on-demand job, each under
 * its own unique name so repeated calls don't stack duplicate work. Both need a connected network
 * and share the same exponential backoff, and cancelSync stops both by name.
 */
package ovh.simplyconnect.gateway.sync

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class GatewayWorkScheduler @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * UPDATE swaps in the new request for an existing periodic job with this name rather than
     * adding a second one.
     */
    fun schedulePeriodicSync() {
        val request = PeriodicWorkRequestBuilder<GatewaySyncWorker>(
            PERIODIC_INTERVAL_MINUTES,
            TimeUnit.MINUTES
        ).setConstraints(networkConstraints())
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                MIN_BACKOFF_SECONDS,
                TimeUnit.SECONDS
            )
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            PERIODIC_WORK_NAME,
            ExistingPeriodicWorkPolicy.UPDATE,
            request
        )
    }

    /**
     * KEEP drops the new request while an immediate sync with this name is still pending or
     * running.
     */
    fun enqueueImmediateSync() {
        val request = OneTimeWorkRequestBuilder<GatewaySyncWorker>()
            .setConstraints(networkConstraints())
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                MIN_BACKOFF_SECONDS,
                TimeUnit.SECONDS
            )
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(
            IMMEDIATE_WORK_NAME,
            ExistingWorkPolicy.KEEP,
            request
        )
    }

    fun cancelSync() {
        with(WorkManager.getInstance(context)) {
            cancelUniqueWork(PERIODIC_WORK_NAME)
            cancelUniqueWork(IMMEDIATE_WORK_NAME)
        }
    }

    private fun networkConstraints(): Constraints =
        Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

    private companion object {
        const val PERIODIC_WORK_NAME = "gateway-periodic-sync"
        const val IMMEDIATE_WORK_NAME = "gateway-immediate-sync"
        // Fifteen minutes is WorkManager's minimum interval for periodic work.
        const val PERIODIC_INTERVAL_MINUTES = 15L
        // With exponential backoff, retries after Result.retry() wait roughly 10 s, then 20 s,
        // then 40 s, doubling each time.
        const val MIN_BACKOFF_SECONDS = 10L
    }
}
