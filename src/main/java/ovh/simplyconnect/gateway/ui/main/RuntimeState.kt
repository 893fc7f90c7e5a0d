/*
 * Holds the state the view model owns itself, apart from database counts, stored pairing and the
 * enabled flag.
 */
package ovh.simplyconnect.gateway.ui.main

import ovh.simplyconnect.gateway.data.api.RadioTelemetryRequest
import ovh.simplyconnect.gateway.data.device.GatewayPermissionStatus
import ovh.simplyconnect.gateway.data.device.SimSubscription

/**
 * Only deviceName is required; nullable fields stay null until a check or telemetry snapshot fills
 * them, and unpair resets reachability and lastSyncAt to null.
 */
internal data class RuntimeState(
    val deviceName: String,
    val pairingCode: String = "",
    val subscriptions: List<SimSubscription> = emptyList(),
    val phoneNumbers: Map<Int, String> = emptyMap(),
    val defaultSmsRole: Boolean = false,
    val permissions: List<GatewayPermissionStatus> = emptyList(),
    val busy: Boolean = false,
    val serverReachable: Boolean? = null,
    val lastSyncAt: String? = null,
    val message: String? = null,
    val batteryLevel: Int? = null,
    val charging: Boolean? = null,
    val powerSource: String? = null,
    val batteryTemperatureC: Double? = null,
    val radios: List<RadioTelemetryRequest> = emptyList(),
)
