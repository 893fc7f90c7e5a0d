package ovh.simplyconnect.gateway.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface DispatchEventDao {
    @Insert
    suspend fun insert(event: DispatchEventEntity): Long

    /**
     * Counts events of one type for a command, zero when none exist.
     */
    @Query("select count(*) from dispatch_event where command_id = :commandId and event_type = :type")
    suspend fun count(commandId: String, type: String): Int

    /**
     * Oldest first, so uploads keep observation order; limit caps each batch.
     */
    @Query("select * from dispatch_event where uploaded_at is null order by observed_at limit :limit")
    suspend fun pending(limit: Int): List<DispatchEventEntity>

    /**
     * Uses SQLite's current UTC time, not the device clock format.
     */
    @Query("update dispatch_event set uploaded_at = datetime('now') where event_id = :eventId")
    suspend fun markUploaded(eventId: String)

    @Query(
        "select error_code as errorCode, observed_at as occurredAt from dispatch_event " +
            "where error_code is not null order by observed_at desc limit :limit",
    )
    /**
     * Newest first; only events carrying an error code.
     */
    fun observeRecentErrors(limit: Int): Flow<List<DiagnosticError>>

    @Query("select count(*) from dispatch_event where uploaded_at is null")
    fun observePendingCount(): Flow<Int>

    /** Error code of the most recent failed MMS event. */
    @Query(
        "select error_code from dispatch_event where event_type like 'MMS\\_%' escape '\\' " +
            "and status = 'failure' order by observed_at desc limit 1",
    )
    /**
     * The underscore is escaped because LIKE treats it as a single-character wildcard; emits null
     * when no failure exists.
     */
    fun observeLatestMmsError(): Flow<String?>
}
