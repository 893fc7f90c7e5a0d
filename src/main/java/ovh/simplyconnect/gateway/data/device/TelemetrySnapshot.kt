/*
 * Gathers one reading of battery state, power source, Celsius temperature, optional location and
 * radio telemetry.
 */
package ovh.simplyconnect.gateway.data.device

import ovh.simplyconnect.gateway.data.api.RadioTelemetryRequest

data class TelemetrySnapshot(
    val batteryLevel: Int?,
    val charging: Boolean?,
    val powerSource: String?,
    val batteryTemperatureC: Double?,
    val location: LocationSnapshot?,
    val radios: List<RadioTelemetryRequest>,
)
