/*
 * Records the outcome of each SMS segment's sent or delivered broadcast as a dispatch event.
 * onReceive validates the extras and keeps the broadcast open with goAsync while an IO coroutine
 * runs record and then requests an immediate sync. record inserts the segment event first, then
 * marks the command terminal on failure or once every segment has reported sent.
 */
package ovh.simplyconnect.gateway.sms

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dagger.hilt.android.AndroidEntryPoint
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
class SmsStatusReceiver : Hilt_SmsStatusReceiver() {
    @Inject lateinit var commands: SmsCommandDao
    @Inject lateinit var events: DispatchEventDao
    @Inject lateinit var workScheduler: GatewayWorkScheduler

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        val commandId = intent.getStringExtra("command_id") ?: return
        val segmentIndex = intent.getIntExtra("segment_index", 0)
        val segmentCount = intent.getIntExtra("total_segments", 0)
        // Segment indexes start at 1, because 0 is the default for a missing extra and is rejected
        // here.
        if (segmentIndex <= 0 || segmentCount <= 0) return

        // The broadcast result is read here, before the work moves to the coroutine.
        val resultCode = resultCode
        val pending = goAsync()
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                record(commandId, segmentIndex, segmentCount, intent.action.orEmpty(), resultCode)
                workScheduler.enqueueImmediateSync()
            } finally {
                // Called in finally so the pending broadcast completes even when record or the
                // sync request throws.
                pending.finish()
            }
        }
    }

    private suspend fun record(
        commandId: String,
        segmentIndex: Int,
        segmentCount: Int,
        action: String,
        resultCode: Int,
    ) {
        // A non-OK delivery report falls through to UNKNOWN, so it ends the command just as a
        // failed send does.
        val status = when {
            action == "ovh.simplyconnect.gateway.SMS_SENT" && resultCode == Activity.RESULT_OK -> "SEGMENT_SENT"
            action == "ovh.simplyconnect.gateway.SMS_DELIVERED" && resultCode == Activity.RESULT_OK -> "SEGMENT_DELIVERED"
            action == "ovh.simplyconnect.gateway.SMS_SENT" -> "FAILED"
            else -> "UNKNOWN"
        }
        events.insert(
            DispatchEventEntity(
                eventId = "$commandId:$action:$segmentIndex:$resultCode",
                commandId = commandId,
                type = status,
                segmentIndex = segmentIndex,
                totalSegments = segmentCount,
                providerReference = null,
                errorCode = if (resultCode == Activity.RESULT_OK) null else "ANDROID_RESULT_$resultCode",
                occurredAt = Instant.now().toString(),
            ),
        )

        if (status == "FAILED" || status == "UNKNOWN") {
            commands.markTerminal(commandId)
            return
        }
        if (status != "SEGMENT_SENT") return

        // The command counts as sent once every segment has reported success.
        val sentSegments = events.count(commandId, "SEGMENT_SENT")
        if (sentSegments < segmentCount) return
        events.insert(
            DispatchEventEntity(
                eventId = "$commandId:sent",
                commandId = commandId,
                type = "SENT",
                segmentIndex = null,
                totalSegments = segmentCount,
                providerReference = null,
                errorCode = null,
                occurredAt = Instant.now().toString(),
            ),
        )
        commands.markTerminal(commandId)
    }
}
