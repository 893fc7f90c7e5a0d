/*
 * Attachment linked to a command by commandId, with its SHA-256, byte size, nullable dimensions
 * and paths.
 */
package ovh.simplyconnect.gateway.data.local

data class CommandAttachmentEntity(
    val commandId: String,
    val attachmentId: String,
    val contentType: String,
    val byteSize: Long,
    val sha256: String,
    val width: Int?,
    val height: Int?,
    val remotePath: String,
    val localPath: String,
)
