/*
 * Turns an incoming MMS into a stored inbound message with image attachments, then asks the
 * scheduler for an immediate sync. Sender, subscription, date and parts are read from the platform
 * MMS content provider. persist hashes the subscription, message id, sender and receive time into
 * an external id, which keys the message row, the attachment rows and the attachment file
 * locations. Text parts are joined in sequence order, and image parts are copied to files by
 * extractImagePart. Dependencies come from the Hilt singleton component through an entry point.
 */
package ovh.simplyconnect.gateway.mms

import android.content.Context
import android.database.Cursor
import android.net.Uri

import com.google.android.mms.pdu_alt.PduHeaders

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

import java.io.FileOutputStream
import java.time.Instant
import java.util.UUID

import java.security.MessageDigest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import ovh.simplyconnect.gateway.data.identity.SecureGatewayStore
import ovh.simplyconnect.gateway.data.local.GatewayDatabase
import ovh.simplyconnect.gateway.data.local.InboundAttachmentEntity
import ovh.simplyconnect.gateway.data.local.InboundMessageEntity
import ovh.simplyconnect.gateway.data.local.MmsFileStore
import ovh.simplyconnect.gateway.sync.GatewayWorkScheduler

class MmsReceivedReceiver : com.klinker.android.send_message.MmsReceivedReceiver() {
    override fun onMessageReceived(context: Context, messageUri: Uri) {
        val deps = dependencies(context)
        // runBlocking holds the callback until persist has finished, so the sync enqueued next is
        // requested only after the write attempt.
        runBlocking { persist(context, messageUri, deps) }
        deps.scheduler().enqueueImmediateSync()
    }

    override fun onError(context: Context, error: String) {
        // Nothing is stored on error; only a sync is requested.
        dependencies(context).scheduler().enqueueImmediateSync()
    }

    private suspend fun persist(context: Context, messageUri: Uri, deps: Dependencies) {
        withContext(Dispatchers.IO) {
            // Missing path segment, unknown subscription endpoint and blank sender each drop the
            // message silently, yet the caller still enqueues a sync.
            val messageId = messageUri.lastPathSegment ?: return@withContext
            val subscriptionId = subscriptionId(context, messageUri)
            // A subscription that could not be read arrives here as -1 and is looked up as the
            // string "-1".
            val endpoint = deps.store().endpointForSubscription(subscriptionId.toString()) ?: return@withContext
            val sender = sender(context, messageId)
            if (sender.isBlank()) return@withContext
            val receivedAt = receivedAt(context, messageUri)
            // External id is derived from the fields that identify this message.
            val messageExternalId = digest("$subscriptionId|$messageId|$sender|$receivedAt")
            // Parts are extracted before the transaction opens, so attachment files are already
            // written when the rows are inserted.
            val extracted = extractParts(context, messageId, messageExternalId)
            // Room transactions are blocking, so the suspending DAO calls run inside runBlocking.
            deps.database().runInTransaction {
                runBlocking {
                    deps.database().inboundDao().insert(
                        InboundMessageEntity(
                            messageExternalId,
                            endpoint.id,
                            sender,
                            extracted.text,
                            "MMS",
                            receivedAt.toString(),
                        ),
                    )
                    deps.database().inboundDao().insertAttachments(extracted.attachments)
                }
            }
        }
    }

    /**
     * Yields -1 when the query returns null or no row.
     */
    private fun subscriptionId(context: Context, uri: Uri): Int =
        context.contentResolver.query(uri, arrayOf("sub_id"), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getInt(0) else -1
        } ?: -1

    private fun receivedAt(context: Context, uri: Uri): Instant =
        context.contentResolver.query(uri, arrayOf("date"), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) Instant.ofEpochSecond(cursor.getLong(0)) else Instant.now()
        } ?: Instant.now()

    /**
     * Only the first address row of the FROM type is used, and a null address becomes an empty
     * string.
     */
    private fun sender(context: Context, messageId: String): String {
        val uri = Uri.parse("content://mms/$messageId/addr")
        val projection = arrayOf("address")
        val selection = "type=?"
        val args = arrayOf(MMS_ADDRESS_TYPE_FROM.toString())
        return context.contentResolver.query(uri, projection, selection, args, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0).orEmpty() else ""
        }.orEmpty()
    }

    private fun extractParts(
        context: Context,
        messageId: String,
        messageExternalId: String,
    ): ExtractedMms {
        val text = StringBuilder()
        val attachments = mutableListOf<InboundAttachmentEntity>()
        val files = dependencies(context).files()
        val uri = Uri.parse("content://mms/part")
        // Rows are ordered by seq so text joins in message order; the projection order must match
        // the column index constants.
        context.contentResolver.query(
            uri,
            arrayOf("_id", "ct", "name", "text"),
            "mid=?",
            arrayOf(messageId),
            "seq ASC",
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                extractPart(context, cursor, messageExternalId, files, text)?.let { attachments.add(it) }
            }
        }
        return ExtractedMms(text.toString(), attachments)
    }

    private fun extractPart(
        context: Context,
        cursor: Cursor,
        messageExternalId: String,
        files: MmsFileStore,
        text: StringBuilder,
    ): InboundAttachmentEntity? {
        // The "image.jpg" default applies to every part with a null name, text parts included.
        val part = MmsPart(
            cursor.getString(PART_ID_COLUMN),
            cursor.getString(PART_CONTENT_TYPE_COLUMN).orEmpty(),
            cursor.getString(PART_NAME_COLUMN) ?: "image.jpg",
        )
        return when {
            part.contentType == "text/plain" -> {
                // A newline goes only between text parts, so parts "a" and "b" give "a\nb".
                if (text.isNotEmpty()) text.append('\n')
                text.append(cursor.getString(PART_TEXT_COLUMN).orEmpty())
                null
            }

            // Parts of any other type, such as audio or video, yield no attachment and no text.
            part.contentType.startsWith("image/") ->
                extractImagePart(context, messageExternalId, files, part)

            else -> null
        }
    }

    private fun digest(value: String): String {
        val bytes = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
        // Each of the 32 digest bytes becomes two hex digits, with negative bytes formatted as
        // unsigned.
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * Resolved anew on each call; extractParts calls it again instead of receiving the persist
     * dependencies.
     */
    private fun dependencies(context: Context): Dependencies =
        EntryPointAccessors.fromApplication(context.applicationContext, Dependencies::class.java)

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface Dependencies {
        fun store(): SecureGatewayStore

        fun database(): GatewayDatabase

        fun files(): MmsFileStore

        fun scheduler(): GatewayWorkScheduler
    }

    private data class ExtractedMms(
        val text: String,
        val attachments: List<InboundAttachmentEntity>,
    )

    private companion object {
        /**
         * These indices follow the projection order used in extractParts.
         */
        private const val PART_ID_COLUMN = 0
        private const val PART_CONTENT_TYPE_COLUMN = 1
        private const val PART_NAME_COLUMN = 2
        private const val PART_TEXT_COLUMN = 3
        private const val MMS_ADDRESS_TYPE_FROM = PduHeaders.FROM
    }
}

// Copies an MMS part into the file store; returns null when nothing was written.
internal fun extractImagePart(
    context: Context,
    externalId: String,
    files: MmsFileStore,
    part: MmsPart,
): InboundAttachmentEntity? {
    // A random attachment id gives every run a new file, even for a part already copied.
    val attachmentId = UUID.randomUUID().toString()
    val file = files.inboundAttachment(externalId, attachmentId)
    file.parentFile?.mkdirs()
    context.contentResolver.openInputStream(Uri.parse("content://mms/part/${part.id}"))?.use { input ->
        FileOutputStream(file).use { output -> input.copyTo(output) }
    }
    // When openInputStream returns null or the part is empty, the file length stays 0 and null is
    // returned.
    if (file.length() > 0L) {
        return InboundAttachmentEntity(
            externalId,
            attachmentId,
            part.contentType,
            part.filename,
            file.absolutePath,
        )
    }
    return null
}
