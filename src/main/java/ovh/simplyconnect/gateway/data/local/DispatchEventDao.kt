/*
 * Room data access for dispatch events: inserts, counts per command and type, an upload queue, and
 * live streams of errors and the pending count. pending hands out unuploaded rows, and
 * markUploaded takes each one out of both that queue and observePendingCount. The Flow queries
 * emit again when their tables change.
 */
package ovh.simplyconnect.gateway.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface DispatchEventDao {
    @Insert
    suspend fun insert(event: DispatchEventEntity): Long

    @Query("SELECT COUNT(*) FROM dispatch_events WHERE commandId = :commandId AND type = :type")
    suspend fun count(commandId: String, type: String): Int

    /**
     * Oldest first by occurredAt; a row keeps coming back here until markUploaded sets uploaded to
     * 1.
     */
    @Query("SELECT * FROM dispatch_events WHERE uploaded = 0 ORDER BY occurredAt LIMIT :limit")
    suspend fun pending(limit: Int): List<DispatchEventEntity>

    @Query("UPDATE dispatch_events SET uploaded = 1 WHERE eventId = :eventId")
    suspend fun markUploaded(eventId: String)

    /**
     * Newest first, skipping events whose errorCode is null; columns map onto DiagnosticError.
     */
    @Query(
        "SELECT errorCode, occurredAt FROM dispatch_events " +
            "WHERE errorCode IS NOT NULL ORDER BY occurredAt DESC LIMIT :limit",
    )
    fun observeRecentErrors(limit: Int): Flow<List<DiagnosticError>>

    @Query("SELECT COUNT(*) FROM dispatch_events WHERE uploaded = 0")
    fun observePendingCount(): Flow<Int>

    /** Error code of the most recent failed MMS event. */
    @Query(
        "SELECT event.errorCode FROM dispatch_events AS event " +
            "INNER JOIN sms_commands AS command ON command.commandId = event.commandId " +
            "WHERE command.channel = 'MMS' AND event.errorCode IS NOT NULL " +
            "ORDER BY event.occurredAt DESC LIMIT 1",
    )
    /**
     * Events belong to MMS through their command's channel; emits null when no error exists.
     */
    fun observeLatestMmsError(): Flow<String?>
}
