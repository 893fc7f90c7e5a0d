/*
 * Room row for one telemetry sample, keyed by sampleId, with nullable device readings and a JSON
 * string of radios.
 */
package ovh.simplyconnect.gateway.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Columns must match the telemetry_samples table created by MIGRATION_2_3; uploaded defaults to
 * false, like DEFAULT 0 there.
 */
@Entity(tableName = "telemetry_samples")
data class TelemetrySampleEntity(
    @PrimaryKey val sampleId: String,
    val adapterFingerprint: String,
    val observedAt: String,
    val observedAtEpochMillis: Long,
    val batteryLevel: Int?,
    val charging: Boolean?,
    val powerSource: String?,
    val batteryTemperatureC: Double?,
    val latitude: Double?,
    val longitude: Double?,
    val locationAccuracyM: Double?,
    val locationObservedAt: String?,
    val radiosJson: String,
    val uploaded: Boolean = false
)
