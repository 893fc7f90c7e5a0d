/*
 * Runs the gateway as a data-sync foreground service with an ongoing notification and a stop
 * action. Each start puts the service in the foreground, marks GatewayRuntimeState enabled and
 * makes sure the WorkManager periodic sync is scheduled. The sync loop starts only once per
 * service instance. Stopping through the notification action or stop destroys the service, which
 * cancels the loop and marks the runtime disabled.
 */
package ovh.simplyconnect.gateway.sync

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ovh.simplyconnect.gateway.R

/**
 * Keeps the gateway syncing while it runs: the runtime state is enabled, and a sync cycle runs at
 * a fixed interval; a failed cycle is retried at the next interval instead of ending the service.
 */
@AndroidEntryPoint
class GatewayForegroundService : Hilt_GatewayForegroundService() {
    @Inject lateinit var syncRunner: GatewaySyncRunner
    @Inject lateinit var runtimeState: GatewayRuntimeState
    @Inject lateinit var workScheduler: GatewayWorkScheduler

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var loop: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The notification's stop action arrives here. stopSelf leads to onDestroy, and no
        // notification or loop is started on this path.
        if (intent?.action == ACTION_STOP) {
            stopSelf()
            return START_NOT_STICKY
        }
        // Called on every start that is not a stop, since a service started with
        // startForegroundService must enter the foreground promptly.
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        runtimeState.setEnabled(true)
        // WorkManager's periodic sync stays scheduled as the fallback when the service is killed.
        workScheduler.schedulePeriodicSync()
        // Repeated start commands reuse the running loop, so cycles never overlap within one
        // instance.
        if (loop == null) {
            loop = scope.launch {
                while (isActive) {
                    // Any failure in a cycle is swallowed. A cancellation thrown inside runOnce is
                    // caught too, but delay and the isActive check still end the loop once the
                    // scope is cancelled. The next cycle starts 30 s after the previous one ends,
                    // so a 5 s cycle gives 35 s between starts.
                    runCatching { syncRunner.runOnce() }
                    delay(SYNC_INTERVAL_MILLIS)
                }
            }
        }
        // If the process is killed, the system may restart the service with a null intent, which
        // takes the normal start path above.
        return START_STICKY
    }

    override fun onDestroy() {
        // Ends the loop; a cycle in progress stops at its next suspension point.
        scope.cancel()
        runtimeState.setEnabled(false)
        super.onDestroy()
    }

    private fun notification(): Notification {
        // Creating a channel whose id already exists adds no duplicate, so this runs on every
        // start.
        getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.gateway_channel_name), NotificationManager.IMPORTANCE_LOW),
        )
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_gateway_notification)
            .setContentTitle(getString(R.string.gateway_running_title))
            .setContentText(getString(R.string.gateway_running_description))
            .setOngoing(true)
            .addAction(
                0,
                getString(R.string.stop_gateway),
                PendingIntent.getService(
                    this,
                    0,
                    Intent(this, GatewayForegroundService::class.java).setAction(ACTION_STOP),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                ),
            )
            .build()
    }

    companion object {
        const val ACTION_STOP = "ovh.simplyconnect.gateway.STOP_GATEWAY"
        private const val CHANNEL_ID = "gateway"
        private const val NOTIFICATION_ID = 1
        private const val SYNC_INTERVAL_MILLIS = 30_000L

        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, GatewayForegroundService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, GatewayForegroundService::class.java))
        }
    }
}
