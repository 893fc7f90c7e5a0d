/*
 * Declares the Room queries for telemetry samples that are stored locally until uploaded: insert a
 * sample, read the oldest pending batch, mark samples uploaded, delete uploaded rows older than a
 * cutoff, and watch a live pending count.
 */
package ovh.simplyconnect.gateway.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface TelemetrySampleDao {
    /**
     * A sample whose key already exists is skipped, and the returned rowid is then -1.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(sample: TelemetrySampleEntity): Long

    @Query("SELECT * FROM telemetry_samples WHERE uploaded = 0 ORDER BY observedAtEpochMillis LIMIT :limit")
    suspend fun pending(limit: Int): List<TelemetrySampleEntity>

    @Query("SELECT MAX(observedAtEpochMillis) FROM telemetry_samples")
    suspend fun latestObservedAtEpochMillis(): Long?

    @Query("SELECT COUNT(*) FROM telemetry_samples WHERE uploaded = 0")
    fun observePendingCount(): Flow<Int>

    @Query("UPDATE telemetry_samples SET uploaded = 1 WHERE sampleId IN (:sampleIds)")
    suspend fun markUploaded(sampleIds: List<String>)

    @Query("DELETE FROM telemetry_samples WHERE uploaded = 1 AND observedAtEpochMillis < :cutoff")
    suspend fun pruneUploaded(cutoff: Long)
}
