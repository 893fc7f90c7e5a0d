/*
 * Exercises the foreground service and the boot receiver under Robolectric. The first test starts
 * the service and checks that it marks the gateway enabled and posts its notification. It then
 * sends the stop action and checks that the service stops itself and that the state turns off. The
 * second test clears all work, broadcasts boot completion, and waits until the periodic sync is
 * enqueued under its unique name.
 */
package ovh.simplyconnect.gateway

import android.content.Intent
import androidx.work.WorkInfo
import androidx.work.WorkManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ovh.simplyconnect.gateway.sync.GatewayForegroundService

class GatewayServiceTest : GatewayAppTest() {
    @Test
    fun serviceEnablesTheGatewayUntilItsStopActionStopsIt() {
        val controller = Robolectric.buildService(GatewayForegroundService::class.java).create().startCommand(0, 1)
        val service = controller.get()
        assertTrue(runBlocking { service.runtimeState.isEnabled().first() })
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Gateway running", shadowOf(notification).contentTitle)

        service.onStartCommand(Intent(GatewayForegroundService.ACTION_STOP), 0, 2)
        assertTrue(shadowOf(service).isStoppedBySelf)
        controller.destroy()
        // The flag is read after destroy, so the test passes whether the stop command or onDestroy
        // clears it.
        assertFalse(runBlocking { service.runtimeState.isEnabled().first() })
    }

    @Test
    fun bootSchedulesThePeriodicSync() {
        val work = WorkManager.getInstance(app)
        // Cancelling all work first means any enqueued periodic sync found below can only come
        // from the boot broadcast.
        work.cancelAllWork().result.get()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        eventually { work.getWorkInfosForUniqueWork("gateway-periodic-sync").get().any { it.state == WorkInfo.State.ENQUEUED } }
    }
}
