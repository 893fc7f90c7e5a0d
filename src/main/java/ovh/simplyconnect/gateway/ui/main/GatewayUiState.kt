/*
 * Holds one immutable snapshot of the gateway screen's values, where every field has a default, so
 * `GatewayUiState()` starts unpaired, idle, with empty lists and zero pending counts.
 */
package ovh.simplyconnect.gateway.ui.main

import ovh.simplyconnect.gateway.data.api.RadioTelemetryRequest
import ovh.simplyconnect.gateway.data.device.GatewayPermissionStatus
import ovh.simplyconnect.gateway.data.device.SimSubscription
import ovh.simplyconnect.gateway.data.local.DiagnosticError

/**
 * As a data class it gets structural equality and `copy`, so a change means building a new
 * instance with only the changed fields set. `charging` and `serverReachable` are nullable
 * Booleans, so null is a third state apart from false that readers must handle.
 */
data class GatewayUiState(
    val deviceName: String = "",
    val pairingCode: String = "",
    val subscriptions: List<SimSubscription> = emptyList(),
    val phoneNumbers: Map<Int, String> = emptyMap(),
    val paired: Boolean = false,
    val agentId: String? = null,
    val agentName: String? = null,
    val workspaceId: String? = null,
    val workspaceName: String? = null,
    val gatewayEnabled: Boolean = false,
    val defaultSmsRole: Boolean = false,
    val permissions: List<GatewayPermissionStatus> = emptyList(),
    val pendingCommands: Int = 0,
    val pendingEvents: Int = 0,
    val pendingInbound: Int = 0,
    val pendingTelemetry: Int = 0,
    val batteryLevel: Int? = null,
    val charging: Boolean? = null,
    val powerSource: String? = null,
    val batteryTemperatureC: Double? = null,
    val radios: List<RadioTelemetryRequest> = emptyList(),
    val lastMmsError: String? = null,
    val recentErrors: List<DiagnosticError> = emptyList(),
    val busy: Boolean = false,
    val serverReachable: Boolean? = null,
    val lastSyncAt: String? = null,
    val message: String? = null
)
