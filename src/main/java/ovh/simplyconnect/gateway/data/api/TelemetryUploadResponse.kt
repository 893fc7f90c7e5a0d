/*
 * Decoded reply to a telemetry upload, with counts of accepted and duplicate entries, built with
 * kotlinx.serialization.
 */
package ovh.simplyconnect.gateway.data.api

import kotlinx.serialization.Serializable

@Serializable
data class TelemetryUploadResponse(
    val accepted: Int,
    val duplicates: Int,
)
