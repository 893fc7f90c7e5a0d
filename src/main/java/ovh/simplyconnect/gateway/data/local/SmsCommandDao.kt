/*
 * Declares the queries over sms_commands and command_attachments. Commands are inserted, picked
 * oldest-first while RECEIVED, claimed into SENDING by a guarded update, and closed as TERMINAL.
 * Attachments are stored and read per command, and a live count tracks rows that are not yet
 * TERMINAL.
 */
package ovh.simplyconnect.gateway.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SmsCommandDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(command: SmsCommandEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAttachments(attachments: List<CommandAttachmentEntity>)

    @Query("SELECT * FROM sms_commands WHERE commandId = :commandId LIMIT 1")
    suspend fun find(commandId: String): SmsCommandEntity?

    @Query("SELECT * FROM sms_commands WHERE state = 'RECEIVED' ORDER BY receivedAtEpochMillis LIMIT 1")
    suspend fun nextReceived(): SmsCommandEntity?

    @Query("SELECT COUNT(*) FROM sms_commands WHERE state != 'TERMINAL'")
    fun observePendingCount(): Flow<Int>

    /**
     * Returns the number of rows changed, 1 or 0. A result of 0 means the command was missing or
     * no longer RECEIVED, so the caller did not claim it.
     */
    @Query("UPDATE sms_commands SET state = 'SENDING', startedAtEpochMillis = :startedAt WHERE commandId = :commandId AND state = 'RECEIVED'")
    suspend fun markSending(commandId: String, startedAt: Long): Int

    @Query("UPDATE sms_commands SET state = 'TERMINAL' WHERE commandId = :commandId")
    suspend fun markTerminal(commandId: String)

    @Query("SELECT * FROM command_attachments WHERE commandId = :commandId ORDER BY attachmentId")
    suspend fun attachments(commandId: String): List<CommandAttachmentEntity>
}
