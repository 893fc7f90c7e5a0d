/*
 * Stores periodic device telemetry samples locally and builds on-demand snapshots. captureIfDue
 * does nothing until a gateway identity is stored, skips if the newest sample is under a minute
 * old, then merges battery, last known location and radio readings for the identity's endpoints
 * into one row, with radios stored as JSON. After each insert it prunes rows older than seven days
 * through pruneUploaded. currentSnapshot builds the same snapshot without writing anything, and
 * uses an empty endpoint list when no identity exists.
 */
package ovh.simplyconnect.gateway.data.device

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import ovh.simplyconnect.gateway.data.identity.SecureGatewayStore
import ovh.simplyconnect.gateway.data.identity.StoredEndpoint
import ovh.simplyconnect.gateway.data.local.TelemetrySampleDao
import ovh.simplyconnect.gateway.data.local.TelemetrySampleEntity

@Singleton
class GatewayTelemetryCollector @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val metadata: DeviceMetadataProvider,
    private val subscriptions: SubscriptionProvider,
    private val store: SecureGatewayStore,
    private val samples: TelemetrySampleDao,
    private val json: Json,
) {
    /**
     * Created once with the application context and reused on every capture and snapshot.
     */
    private val deviceReader = DeviceTelemetryReader(context)
    private val radioReader = RadioTelemetryReader(context, subscriptions)

    suspend fun captureIfDue(nowMillis: Long = System.currentTimeMillis()) {
        val identity = store.identity() ?: return
        val latest = samples.latestObservedAtEpochMillis()
        // An empty table (latest is null) always captures. With latest = 1_000_000, a call at
        // 1_059_999 is skipped (diff 59_999), while a call at 1_060_000 writes a sample.
        if (latest != null && nowMillis - latest < SAMPLE_INTERVAL_MILLIS) return
        val snapshot = snapshot(identity.endpoints)
        samples.insert(
            TelemetrySampleEntity(
                sampleId = UUID.randomUUID().toString(),
                adapterFingerprint = metadata.adapterFingerprint(),
                observedAt = Instant.ofEpochMilli(nowMillis).toString(),
                observedAtEpochMillis = nowMillis,
                batteryLevel = snapshot.batteryLevel,
                charging = snapshot.charging,
                powerSource = snapshot.powerSource,
                batteryTemperatureC = snapshot.batteryTemperatureC,
                latitude = snapshot.location?.latitude,
                longitude = snapshot.location?.longitude,
                locationAccuracyM = snapshot.location?.accuracyM,
                locationObservedAt = snapshot.location?.observedAt,
                radiosJson = json.encodeToString(snapshot.radios),
            ),
        )
        // The cutoff is nowMillis minus 604_800_000 ms. This only runs after a sample was
        // inserted, so skipped calls never prune.
        samples.pruneUploaded(nowMillis - LOCAL_RETENTION_MILLIS)
    }

    suspend fun currentSnapshot(): TelemetrySnapshot =
        snapshot(store.identity()?.endpoints.orEmpty())

    private fun snapshot(endpoints: List<StoredEndpoint>): TelemetrySnapshot {
        val battery = deviceReader.battery()
        return TelemetrySnapshot(
            batteryLevel = battery.level,
            charging = battery.charging,
            powerSource = battery.powerSource,
            batteryTemperatureC = battery.temperatureC,
            location = deviceReader.lastKnownLocation(),
            radios = radioReader.read(endpoints),
        )
    }

    private companion object {
        const val SAMPLE_INTERVAL_MILLIS = 60_000L
        /**
         * 7 * 24 * 60 * 60 = 604_800 is computed as Int, then * 1000L widens the result to Long
         * (604_800_000 ms).
         */
        const val LOCAL_RETENTION_MILLIS = 7 * 24 * 60 * 60 * 1000L
    }
}
