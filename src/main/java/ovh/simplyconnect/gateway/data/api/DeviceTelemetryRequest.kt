/*
 * Carries one device telemetry sample for kotlinx serialization, with optional battery, power and
 * location readings and a required list of radio readings.
 */
package ovh.simplyconnect.gateway.data.api

import kotlinx.serialization.Serializable

/**
 * Only sampleId, adapterFingerprint, observedAt and radios must be supplied.
 */
@Serializable
data class DeviceTelemetryRequest(
    val sampleId: String,
    val adapterFingerprint: String,
    val observedAt: String,
    val batteryLevel: Int? = null,
    val charging: Boolean? = null,
    val powerSource: String? = null,
    val batteryTemperatureC: Double? = null,
    val location: DeviceLocationRequest? = null,
    val radios: List<RadioTelemetryRequest>
)
