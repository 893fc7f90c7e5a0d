package ovh.simplyconnect.gateway.sms

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.telephony.SmsManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import java.util.UUID
import javax.inject.Inject
import ovh.simplyconnect.gateway.data.local.DispatchEventDao
import ovh.simplyconnect.gateway.data.local.DispatchEventEntity
import ovh.simplyconnect.gateway.data.local.SmsCommandDao
import ovh.simplyconnect.gateway.data.local.SmsCommandEntity
import ovh.simplyconnect.gateway.mms.MmsCommandSender

/**
 * Sends every stored command that is still RECEIVED: MMS through MmsCommandSender, SMS as a
 * multipart message whose per-part status broadcasts reach SmsStatusReceiver.
 */
class SmsCommandProcessor @Inject constructor(
    @ApplicationContext private val context: Context,
    private val commands: SmsCommandDao,
    private val events: DispatchEventDao,
    private val mms: MmsCommandSender,
) {
    /**
     * Runs until no RECEIVED command is left, so commands stored while sending are picked up in
     * the same call.
     */
    suspend fun processPending() {
        while (true) {
            // The timestamp records when the command entered SENDING.
            val command = commands.nextReceived() ?: return
            // A 0 means another caller claimed the command first, so it is not sent twice.
            if (commands.markSending(command.commandId, System.currentTimeMillis()) == 0) continue
            // The channel must be exactly "MMS"; any other value, including null or lower case, is
            // sent as SMS.
            if (command.channel == "MMS") mms.send(command) else send(command)
        }
    }

    private suspend fun send(command: SmsCommandEntity) {
        try {
            // A subscription id that is not a number falls back to the default SMS subscription,
            // as does a null one.
            val manager = smsManager(command.subscriptionId?.toIntOrNull())
            // Splits the body into carrier-sized segments; a short body gives a single part, so
            // the lists below have one intent each.
            val parts = manager.divideMessage(command.body)
            // Segments are 1-based, as SmsStatusReceiver requires.
            val sent = ArrayList(parts.indices.map { statusIntent(command.commandId, ACTION_SENT, it + 1, parts.size) })
            val delivered = ArrayList(parts.indices.map { statusIntent(command.commandId, ACTION_DELIVERED, it + 1, parts.size) })
            // As for MMS, the accepted event exists before the hand-off, even when it then throws.
            events.insert(DispatchEventEntity("${command.commandId}:accepted", command.commandId, MmsCommandSender.EVENT_ACCEPTED, null, parts.size, null, null, Instant.now().toString()))
            // Only sending starts here. The sent and delivered results come later as one broadcast
            // per part, and the command stays SENDING until then.
            manager.sendMultipartTextMessage(command.destination, null, parts, sent, delivered)
        } catch (_: SecurityException) {
            // A failure here becomes a terminal event with a stable code, so the loop in
            // processPending moves on to the next command.
            fail(command.commandId, "SMS_PERMISSION_DENIED")
        } catch (_: IllegalArgumentException) {
            fail(command.commandId, "INVALID_SMS_REQUEST")
        } catch (_: UnsupportedOperationException) {
            fail(command.commandId, "SMS_NOT_SUPPORTED")
        }
    }

    /**
     * A command without a numeric subscription id goes out on the default SMS subscription. As for
     * MMS, the per-subscription manager comes from the system service from API 31.
     */
    @Suppress("DEPRECATION")
    private fun smsManager(subscriptionId: Int?): SmsManager {
        // Resolved before the API branch, so both paths get the same id.
        val id = subscriptionId ?: SmsManager.getDefaultSmsSubscriptionId()
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.getSystemService(SmsManager::class.java).createForSubscriptionId(id)
        } else {
            SmsManager.getSmsManagerForSubscriptionId(id)
        }
    }

    // One request code per command, part and action, so no part's intent replaces another's.
    private fun statusIntent(commandId: String, action: String, segmentIndex: Int, totalSegments: Int): PendingIntent =
        PendingIntent.getBroadcast(
            context,
            UUID.nameUUIDFromBytes("$commandId:$action:$segmentIndex".toByteArray()).hashCode(),
            Intent(context, SmsStatusReceiver::class.java)
                .setAction(action)
                .putExtra(EXTRA_COMMAND_ID, commandId)
                .putExtra(EXTRA_SEGMENT_INDEX, segmentIndex)
                .putExtra(EXTRA_TOTAL_SEGMENTS, totalSegments),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

    /**
     * The event id includes the code, so the same failure recorded twice has one id. markTerminal
     * keeps the command from coming back as RECEIVED.
     */
    private suspend fun fail(commandId: String, errorCode: String) {
        events.insert(DispatchEventEntity("$commandId:failed:$errorCode", commandId, MmsCommandSender.EVENT_FAILED, null, null, null, errorCode, Instant.now().toString()))
        commands.markTerminal(commandId)
    }

    private companion object {
        const val ACTION_SENT = "ovh.simplyconnect.gateway.SMS_SENT"
        const val ACTION_DELIVERED = "ovh.simplyconnect.gateway.SMS_DELIVERED"
        const val EXTRA_COMMAND_ID = "command_id"
        const val EXTRA_SEGMENT_INDEX = "segment_index"
        const val EXTRA_TOTAL_SEGMENTS = "total_segments"
    }
}
