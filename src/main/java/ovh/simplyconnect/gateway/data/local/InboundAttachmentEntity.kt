/*
 * Room row for one stored inbound attachment file, keyed by message externalId plus attachmentId.
 */
package ovh.simplyconnect.gateway.data.local

import androidx.room.Entity

@Entity(tableName = "inbound_attachments", primaryKeys = ["externalId", "attachmentId"])
data class InboundAttachmentEntity(val externalId: String, val attachmentId: String, val contentType: String, val filename: String, val localPath: String)
