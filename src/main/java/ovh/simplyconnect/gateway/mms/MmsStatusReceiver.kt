/*
 * Handles the broadcast reporting how an MMS send for one command ended. It records the outcome as
 * a dispatch event, marks the command terminal and asks for an immediate sync. The result code is
 * read and the PDU file deleted on the main thread; the database work then runs on an IO coroutine
 * under goAsync.
 */
package ovh.simplyconnect.gateway.mms

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ovh.simplyconnect.gateway.data.local.DispatchEventDao
import ovh.simplyconnect.gateway.data.local.DispatchEventEntity
import ovh.simplyconnect.gateway.data.local.SmsCommandDao
import ovh.simplyconnect.gateway.sync.GatewayWorkScheduler

@AndroidEntryPoint(BroadcastReceiver::class)
class MmsStatusReceiver : Hilt_MmsStatusReceiver() {
    @Inject
    lateinit var commands: SmsCommandDao

    @Inject
    lateinit var events: DispatchEventDao

    @Inject
    lateinit var workScheduler: GatewayWorkScheduler

    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        super.onReceive(context, intent)
        // Broadcasts without a command id are dropped, and their PDU file is left in place.
        val commandId = intent.getStringExtra("command_id") ?: return
        // Read before goAsync(), which detaches the result from this receiver.
        val result = resultCode
        val success = result == Activity.RESULT_OK
        // The PDU file is deleted whether the send succeeded or failed.
        intent.getStringExtra("pdu_path")?.let { File(it).delete() }
        val pending = goAsync()
        // The finally block always finishes the pending result, even when the insert or
        // markTerminal throws.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                val eventType = if (success) "SENT" else "FAILED"
                // The event id joins the command id and the result code, so a success for "abc"
                // becomes "abc:mms-sent:-1".
                events.insert(
                    DispatchEventEntity(
                        "$commandId:mms-sent:$result",
                        commandId,
                        eventType,
                        null,
                        null,
                        null,
                        if (success) null else "ANDROID_MMS_RESULT_$result",
                        Instant.now().toString(),
                    ),
                )
                // These steps run only after the insert succeeds. If the insert throws, the
                // command is neither marked terminal nor synced.
                commands.markTerminal(commandId)
                workScheduler.enqueueImmediateSync()
            } finally {
                pending.finish()
            }
        }
    }
}
