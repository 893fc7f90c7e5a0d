/*
 * Room queries for the inbound upload queue: each message is inserted once, read in oldest-first
 * batches while uploaded is 0, and then flagged as uploaded by its externalId.
 */
package ovh.simplyconnect.gateway.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao interface InboundMessageDao {
    /**
     * IGNORE returns -1 when a row with this externalId already exists, so a duplicate is skipped
     * and the stored row is kept.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE) suspend fun insert(message: InboundMessageEntity): Long
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insertAttachments(attachments: List<InboundAttachmentEntity>)
    /**
     * receivedAt is text, so the order comes from string comparison.
     */
    @Query("SELECT * FROM inbound_messages WHERE uploaded = 0 ORDER BY receivedAt LIMIT :limit")
    suspend fun pending(limit: Int): List<InboundMessageEntity>
    @Query("SELECT COUNT(*) FROM inbound_messages WHERE uploaded = 0") fun observePendingCount(): Flow<Int>
    @Query("UPDATE inbound_messages SET uploaded = 1 WHERE externalId = :externalId") suspend fun markUploaded(externalId: String)
    @Query("SELECT * FROM inbound_attachments WHERE externalId = :externalId ORDER BY attachmentId") suspend fun attachments(externalId: String): List<InboundAttachmentEntity>
}
