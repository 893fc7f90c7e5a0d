/*
 * Sends a stored command as an MMS. It reads the command's attachments, builds a SendReq PDU with
 * an optional UTF-8 text part and one JPEG part per attachment, and writes the bytes to a cache
 * file. That file is exposed through a FileProvider URI and handed to the SmsManager for the
 * command's subscription. An ACCEPTED event is recorded before the send call, and the result
 * arrives later as a broadcast to MmsStatusReceiver carrying the command id and PDU path. Failures
 * caught here record a FAILED event and mark the command terminal.
 */
package ovh.simplyconnect.gateway.mms

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.telephony.SmsManager
import androidx.core.content.FileProvider
import com.google.android.mms.pdu_alt.CharacterSets
import com.google.android.mms.pdu_alt.EncodedStringValue
import com.google.android.mms.pdu_alt.PduBody
import com.google.android.mms.pdu_alt.PduComposer
import com.google.android.mms.pdu_alt.PduHeaders
import com.google.android.mms.pdu_alt.PduPart
import com.google.android.mms.pdu_alt.SendReq
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.time.Instant
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import ovh.simplyconnect.gateway.data.local.DispatchEventDao
import ovh.simplyconnect.gateway.data.local.DispatchEventEntity
import ovh.simplyconnect.gateway.data.local.SmsCommandDao
import ovh.simplyconnect.gateway.data.local.SmsCommandEntity

@Singleton
class MmsCommandSender @Inject constructor(
    @ApplicationContext private val context: Context,
    private val commands: SmsCommandDao,
    private val events: DispatchEventDao
) {
    suspend fun send(command: SmsCommandEntity) {
        // The subscription id is stored as text, so a null or non-numeric value fails with
        // MISSING_SUBSCRIPTION and nothing is sent.
        val subscriptionId = command.subscriptionId?.toIntOrNull()
            ?: return fail(command.commandId, "MISSING_SUBSCRIPTION")
        // This read sits outside the try, so exceptions from it reach the caller instead of
        // becoming a FAILED event.
        val attachments = commands.attachments(command.commandId)
        try {
            val attachmentFiles = attachments.map { File(it.localPath) }
            val pdu = compose(command, attachmentFiles)
            // The file is named after the command id, so resending the same command overwrites it;
            // its path travels in the broadcast so the receiver can locate it.
            val pduFile = File(context.cacheDir, "mms-pdu/${command.commandId}.pdu")
            pduFile.parentFile?.mkdirs()
            pduFile.writeBytes(pdu)
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.mms-files", pduFile)
            // The event id "<commandId>:accepted" is the same on every attempt, and it is written
            // before sending, so a send that throws leaves both an accepted and a failed event.
            events.insert(DispatchEventEntity("${command.commandId}:accepted", command.commandId, EVENT_ACCEPTED, null, null, null, null, Instant.now().toString()))
            smsManager(subscriptionId).sendMultimediaMessage(
                context, uri, null, null, statusIntent(command.commandId, pduFile.absolutePath)
            )
        } catch (_: SecurityException) {
            // Only these four exception types become error codes; any other exception propagates.
            fail(command.commandId, "MMS_PERMISSION_DENIED")
        } catch (_: IllegalArgumentException) {
            // This also covers FileProvider rejecting a path outside its configured roots and
            // compose returning no PDU.
            fail(command.commandId, "INVALID_MMS_REQUEST")
        } catch (_: UnsupportedOperationException) {
            fail(command.commandId, "MMS_NOT_SUPPORTED")
        } catch (_: IOException) {
            fail(command.commandId, "MMS_PDU_IO_ERROR")
        }
    }

    private fun compose(command: SmsCommandEntity, attachmentFiles: List<File>): ByteArray {
        val request = SendReq().apply {
            addTo(EncodedStringValue(command.destination))
            // MMS dates are in seconds, so 1_700_000_000_123 ms becomes 1_700_000_000.
            date = System.currentTimeMillis() / MILLIS_PER_SECOND
        }
        val body = PduBody()
        var size = 0L
        // A blank body adds no text part, so a command with no text and no attachments gives an
        // empty body.
        if (command.body.isNotBlank()) {
            val text = command.body.toByteArray()
            body.addPart(PduPart().apply {
                charset = CharacterSets.UTF_8
                contentType = "text/plain".toByteArray(Charsets.US_ASCII)
                contentLocation = "text.txt".toByteArray(Charsets.US_ASCII)
                contentId = "text".toByteArray(Charsets.US_ASCII)
                data = text
            })
            // The size counts only part payloads, not headers: a 5-byte text plus a 20_000-byte
            // file gives 20_005.
            size += text.size
        }
        attachmentFiles.forEachIndexed { index, file ->
            val data = file.readBytes()
            // Every attachment is labelled image/jpeg with a 1-based name such as image-1.jpg,
            // whatever the file actually holds.
            val name = "image-${index + 1}.jpg"
            body.addPart(PduPart().apply {
                contentType = "image/jpeg".toByteArray(Charsets.US_ASCII)
                contentLocation = name.toByteArray(Charsets.US_ASCII)
                contentId = "image-${index + 1}".toByteArray(Charsets.US_ASCII)
                this.data = data
            })
            size += data.size
        }
        request.body = body
        request.messageSize = size
        request.messageClass = PduHeaders.MESSAGE_CLASS_PERSONAL_STR.toByteArray(Charsets.US_ASCII)
        request.expiry = MMS_EXPIRY_SECONDS
        request.priority = PduHeaders.PRIORITY_NORMAL
        request.deliveryReport = PduHeaders.VALUE_NO
        request.readReport = PduHeaders.VALUE_NO
        // A null result is turned into IllegalArgumentException so that send reports
        // INVALID_MMS_REQUEST.
        return PduComposer(context, request).make()
            ?: throw IllegalArgumentException("MMS PDU composition failed")
    }

    /**
     * Android 12 and later obtain the manager from the system service; older versions use the
     * static factory.
     */
    @Suppress("DEPRECATION")
    private fun smsManager(subscriptionId: Int): SmsManager =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.getSystemService(SmsManager::class.java).createForSubscriptionId(subscriptionId)
        } else {
            SmsManager.getSmsManagerForSubscriptionId(subscriptionId)
        }

    private fun statusIntent(commandId: String, pduPath: String): PendingIntent =
        PendingIntent.getBroadcast(
            context,
            UUID.nameUUIDFromBytes("$commandId:mms-sent".toByteArray()).hashCode(),
            Intent(context, MmsStatusReceiver::class.java)
                .setAction(ACTION_SENT)
                .putExtra(EXTRA_COMMAND_ID, commandId)
                .putExtra(EXTRA_PDU_PATH, pduPath),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

    private suspend fun fail(commandId: String, errorCode: String) {
        // Putting the error code in the event id gives different failures of one command distinct
        // ids.
        events.insert(DispatchEventEntity("$commandId:failed:$errorCode", commandId, EVENT_FAILED, null, null, null, errorCode, Instant.now().toString()))
        commands.markTerminal(commandId)
    }

    companion object {
        const val ACTION_SENT = "ovh.simplyconnect.gateway.MMS_SENT"
        const val EXTRA_COMMAND_ID = "command_id"
        const val EXTRA_PDU_PATH = "pdu_path"
        const val EVENT_ACCEPTED = "ACCEPTED"
        const val EVENT_SENT = "SENT"
        const val EVENT_FAILED = "FAILED"
        private const val MILLIS_PER_SECOND = 1000L
        // One week
        private const val MMS_EXPIRY_SECONDS = 604800L
    }
}
