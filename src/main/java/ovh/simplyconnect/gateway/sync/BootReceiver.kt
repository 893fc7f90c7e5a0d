/*
 * Reschedules the periodic WorkManager sync once the device has finished booting; any other
 * broadcast action is ignored.
 */
package ovh.simplyconnect.gateway.sync

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BroadcastReceiver::class)
class BootReceiver : Hilt_BootReceiver() {
    @Inject lateinit var scheduler: GatewayWorkScheduler

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) scheduler.schedulePeriodicSync()
    }
}
