package ovh.simplyconnect.gateway.mms

import android.content.Context
import android.net.Uri
import java.io.FileOutputStream
import java.util.UUID
import ovh.simplyconnect.gateway.data.local.InboundAttachmentEntity
import ovh.simplyconnect.gateway.data.local.MmsFileStore

// Copies an MMS part into the file store; returns null when nothing was written.
internal fun extractImagePart(
    context: Context,
    externalId: String,
    files: MmsFileStore,
    part: MmsPart,
): InboundAttachmentEntity? {
    // A fresh random id per call keeps two parts of the same message from overwriting each other's
    // file.
    val attachmentId = UUID.randomUUID().toString()
    val file = files.inboundAttachment(externalId, attachmentId)
    file.parentFile?.mkdirs()
    context.contentResolver.openInputStream(Uri.parse("content://mms/part/${part.id}"))?.use { input ->
        FileOutputStream(file).use { output -> input.copyTo(output) }
    }
    // An empty file means the provider returned no stream or the part had no bytes; it is not
    // recorded.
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
