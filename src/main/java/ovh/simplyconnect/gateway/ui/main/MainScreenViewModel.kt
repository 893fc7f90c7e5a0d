/*
 * Keeps the screen's own editable and device-derived state in one MutableStateFlow and combines it
 * with the stored pairing, the gateway-enabled flag and pending counts and recent errors from the
 * local database into a single GatewayUiState stream. User actions either update that state
 * directly or launch coroutines in viewModelScope that call the repository and work scheduler;
 * runOperation sets busy and a result message around these. Phone numbers are kept per
 * subscription id across SIM refreshes, and blank ones are filled from the endpoints stored in the
 * gateway identity.
 */
package ovh.simplyconnect.gateway.ui.main

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ovh.simplyconnect.gateway.data.device.DefaultSmsRoleProvider
import ovh.simplyconnect.gateway.data.device.DeviceMetadataProvider
import ovh.simplyconnect.gateway.data.device.GatewayPermissionReader
import ovh.simplyconnect.gateway.data.device.GatewayTelemetryCollector
import ovh.simplyconnect.gateway.data.device.SubscriptionProvider
import ovh.simplyconnect.gateway.data.device.SimSubscription
import ovh.simplyconnect.gateway.data.identity.GatewayPairing
import ovh.simplyconnect.gateway.data.identity.SecureGatewayStore
import ovh.simplyconnect.gateway.data.identity.StoredEndpoint
import ovh.simplyconnect.gateway.data.local.DiagnosticError
import ovh.simplyconnect.gateway.data.local.GatewayDatabase
import ovh.simplyconnect.gateway.domain.GatewayRepository
import ovh.simplyconnect.gateway.domain.PairingSubscription
import ovh.simplyconnect.gateway.sync.GatewayForegroundService
import ovh.simplyconnect.gateway.sync.GatewayRuntimeState
import ovh.simplyconnect.gateway.sync.GatewayWorkScheduler

/**
 * metadataProvider, runtimeState and database are not kept as properties; they are read only while
 * the fields below are built.
 */
class MainScreenViewModel @Inject constructor(
    @param:ApplicationContext private val context: Context,
    metadataProvider: DeviceMetadataProvider,
    private val subscriptions: SubscriptionProvider,
    private val smsRole: DefaultSmsRoleProvider,
    private val permissionReader: GatewayPermissionReader,
    private val store: SecureGatewayStore,
    private val repository: GatewayRepository,
    private val scheduler: GatewayWorkScheduler,
    private val telemetryCollector: GatewayTelemetryCollector,
    runtimeState: GatewayRuntimeState,
    database: GatewayDatabase
) : ViewModel() {

    /**
     * Only the device name is seeded here; every other field starts at its RuntimeState default
     * until the init block refreshes it.
     */
    private val runtime = MutableStateFlow(
        RuntimeState(
            deviceName = metadataProvider.metadata().name
        )
    )
    /**
     * The four DAOs are used only for the observe queries feeding uiState.
     */
    private val commands = database.commandDao()
    private val events = database.eventDao()
    private val inbound = database.inboundDao()
    private val telemetry = database.telemetryDao()

    /**
     * With nine sources, combine hands over an Array<Any?>, so each value is cast by position and
     * the argument order here must match the indices below; until every source has emitted once,
     * collectors see the empty GatewayUiState().
     */
    val uiState: StateFlow<GatewayUiState> = combine(
        runtime,
        store.pairing,
        runtimeState.isEnabled(),
        commands.observePendingCount(),
        events.observePendingCount(),
        inbound.observePendingCount(),
        events.observeLatestMmsError(),
        events.observeRecentErrors(DIAGNOSTIC_ERROR_LIMIT),
        telemetry.observePendingCount()
    ) { values: Array<Any?> ->
        val state = values[0] as RuntimeState
        // A null pairing means unpaired and leaves the agent and workspace fields null.
        val pairing = values[1] as? GatewayPairing
        val gatewayEnabled = values[2] as Boolean
        val commandCount = values[3] as Int
        val eventCount = values[4] as Int
        val inboundCount = values[5] as Int
        // Index 8 is the last source, the telemetry pending count.
        val telemetryCount = values[8] as Int
        val mmsError = values[6] as? String
        // Elements that are not DiagnosticError are dropped rather than causing a cast failure.
        @Suppress("UNCHECKED_CAST")
        val diagnostics = (values[7] as List<*>).filterIsInstance<DiagnosticError>()
        GatewayUiState(
            deviceName = state.deviceName,
            pairingCode = state.pairingCode,
            subscriptions = state.subscriptions,
            phoneNumbers = state.phoneNumbers,
            paired = pairing != null,
            agentId = pairing?.agentId,
            agentName = pairing?.agentName,
            workspaceId = pairing?.workspaceId,
            workspaceName = pairing?.workspaceName,
            gatewayEnabled = gatewayEnabled,
            defaultSmsRole = state.defaultSmsRole,
            permissions = state.permissions,
            pendingCommands = commandCount,
            pendingEvents = eventCount,
            pendingInbound = inboundCount,
            pendingTelemetry = telemetryCount,
            batteryLevel = state.batteryLevel,
            charging = state.charging,
            powerSource = state.powerSource,
            batteryTemperatureC = state.batteryTemperatureC,
            radios = state.radios,
            lastMmsError = mmsError,
            recentErrors = diagnostics,
            busy = state.busy,
            serverReachable = state.serverReachable,
            lastSyncAt = state.lastSyncAt,
            message = state.message
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MILLIS), GatewayUiState())

    /**
     * refreshEnvironment runs first and fills subscriptions synchronously, so
     * restoreStoredPhoneNumbers has subscription ids to key on; a failing profile refresh is
     * swallowed.
     */
    init {
        refreshEnvironment()
        viewModelScope.launch {
            restoreStoredPhoneNumbers()
            runCatching { repository.refreshProfile() }
        }
    }

    /**
     * Over-long input is cut, e.g. a 150-character name keeps its first 120.
     */
    fun updateDeviceName(value: String) {
        runtime.update { it.copy(deviceName = value.take(MAX_DEVICE_NAME_LENGTH)) }
    }

    /**
     * Example: "ab-12 cd34ef" keeps ten letters and digits, becomes "AB12CD34EF" and is cut to
     * "AB12CD34".
     */
    fun updatePairingCode(value: String) {
        runtime.update {
            it.copy(
                pairingCode = value
                    .filter { character -> character.isLetterOrDigit() }
                    .uppercase()
                    .take(PAIRING_CODE_LENGTH)
            )
        }
    }

    /**
     * Adding the pair replaces any earlier number for that id; the value is only truncated, not
     * validated.
     */
    fun updatePhoneNumber(subscriptionId: Int, value: String) {
        runtime.update {
            it.copy(phoneNumbers = it.phoneNumbers + (subscriptionId to value.take(MAX_PHONE_LENGTH)))
        }
    }

    /**
     * The map is rebuilt over active SIMs only: an existing entry wins, even a blank one,
     * otherwise the suggestion is used. Example: {1:"a", 3:"b"} with active ids 1 and 2 becomes
     * {1:"a", 2:suggestion}.
     */
    fun refreshSubscriptions() {
        val active = subscriptions.activeSubscriptions()
        runtime.update { state ->
            val defaultSmsRole = smsRole.isHeld()
            state.copy(
                subscriptions = active,
                phoneNumbers = active.associate { sim ->
                    sim.subscriptionId to (state.phoneNumbers[sim.subscriptionId] ?: sim.suggestedPhoneNumber)
                },
                defaultSmsRole = defaultSmsRole
            )
        }
    }

    /**
     * Permissions and subscriptions are updated before this returns; telemetry arrives later from
     * its coroutine.
     */
    fun refreshEnvironment() {
        refreshPermissions()
        refreshSubscriptions()
        refreshTelemetry()
    }

    private fun refreshPermissions() {
        runtime.update { it.copy(permissions = permissionReader.snapshot()) }
    }

    /**
     * A throwing or null snapshot leaves the previous battery and radio values in place.
     */
    fun refreshTelemetry() {
        viewModelScope.launch {
            val snapshot = runCatching { telemetryCollector.currentSnapshot() }.getOrNull() ?: return@launch
            runtime.update {
                it.copy(
                    batteryLevel = snapshot.batteryLevel,
                    charging = snapshot.charging,
                    powerSource = snapshot.powerSource,
                    batteryTemperatureC = snapshot.batteryTemperatureC,
                    radios = snapshot.radios
                )
            }
        }
    }

    /**
     * Role status is re-read only by refreshSubscriptions, so the screen must refresh after the
     * role request returns.
     */
    fun requestDefaultSmsRoleIntent(): Intent = smsRole.requestIntent()

    /**
     * State is read before launching, so edits made while the request runs do not change what is
     * sent; a missing number is sent as "".
     */
    fun pair() {
        val state = runtime.value
        viewModelScope.launch {
            runOperation("Gateway paired successfully") {
                repository.pair(
                    code = state.pairingCode,
                    name = state.deviceName,
                    subscriptions = state.subscriptions.map { subscription ->
                        PairingSubscription(
                            subscription = subscription,
                            phoneNumber = state.phoneNumbers[subscription.subscriptionId].orEmpty()
                        )
                    }
                )
                // Inside the operation, so periodic sync is scheduled only when pairing did not
                // throw.
                scheduler.schedulePeriodicSync()
            }
        }
    }

    /**
     * Subscriptions are refreshed, then blanks are filled from storage, and only after that is the
     * state read for the request.
     */
    fun synchronizeSubscriptions() {
        refreshSubscriptions()
        viewModelScope.launch {
            restoreStoredPhoneNumbers()
            val state = runtime.value
            runOperation("SIM information updated") {
                repository.synchronizeSubscriptions(
                    state.subscriptions.map { subscription ->
                        PairingSubscription(
                            subscription = subscription,
                            phoneNumber = state.phoneNumbers[subscription.subscriptionId].orEmpty()
                        )
                    }
                )
                // Immediate sync is queued only when the update succeeded.
                scheduler.enqueueImmediateSync()
            }
        }
    }

    /**
     * With no stored identity the endpoint list is empty and blank numbers stay "". Ids no longer
     * in subscriptions are dropped from the map.
     */
    private suspend fun restoreStoredPhoneNumbers() {
        val endpoints = store.identity()?.endpoints.orEmpty()
        // Blank numbers fall back to the ones stored in the gateway identity
        runtime.update { state ->
            state.copy(
                phoneNumbers = state.subscriptions.associate { subscription ->
                    subscription.subscriptionId to state.phoneNumbers[subscription.subscriptionId].orEmpty()
                        .ifBlank { storedPhoneNumber(subscription, endpoints) }
                }
            )
        }
    }

    /**
     * The enabled flag is captured at tap time so a failed disconnect restarts the service only if
     * it was running.
     */
    fun unpair() {
        val gatewayEnabled = uiState.value.gatewayEnabled
        viewModelScope.launch {
            runtime.update { it.copy(busy = true, message = null) }
            // Service and sync are stopped before the server call; on failure both are restored.
            GatewayForegroundService.stop(context)
            scheduler.cancelSync()
            runCatching { repository.unpair() }
                .onSuccess {
                    // Device name and phone numbers are kept; the paired flag clears through
                    // store.pairing, not here.
                    runtime.update {
                        it.copy(
                            busy = false,
                            pairingCode = "",
                            serverReachable = null,
                            lastSyncAt = null,
                            message = "Gateway disconnected from the workspace"
                        )
                    }
                }
                .onFailure { error ->
                    scheduler.schedulePeriodicSync()
                    if (gatewayEnabled) GatewayForegroundService.start(context)
                    runtime.update {
                        it.copy(
                            busy = false,
                            message = error.message ?: "Could not disconnect the gateway"
                        )
                    }
                }
        }
    }

    /**
     * The enabled flag shown in uiState comes from runtimeState.isEnabled(); this method only
     * starts or stops the service.
     */
    fun setGatewayEnabled(enabled: Boolean) {
        if (enabled) GatewayForegroundService.start(context) else GatewayForegroundService.stop(context)
    }

    fun synchronizeNow() {
        scheduler.enqueueImmediateSync()
        refreshTelemetry()
        // lastSyncAt records when the sync was queued, as an ISO-8601 instant, not when it
        // finished.
        runtime.update {
            it.copy(
                lastSyncAt = Instant.now().toString(),
                message = "Synchronization queued"
            )
        }
    }

    fun testConnection() {
        viewModelScope.launch {
            runtime.update { it.copy(busy = true, message = null) }
            // Any exception from the check counts as unreachable.
            val reachable = runCatching { repository.healthCheck() }.getOrDefault(false)
            runtime.update {
                it.copy(
                    busy = false,
                    serverReachable = reachable,
                    message = if (reachable) "Public API is reachable" else "Public API is unavailable"
                )
            }
        }
    }

    /**
     * As a property holding one lambda, the same callback instance can be passed to the screen.
     */
    val clearMessage: () -> Unit = {
        runtime.update { it.copy(message = null) }
    }

    /**
     * busy is set and any old message cleared first; both outcomes clear busy, showing the success
     * text, the error's message or a fallback.
     */
    private suspend fun runOperation(successMessage: String, operation: suspend () -> Unit) {
        runtime.update { it.copy(busy = true, message = null) }
        runCatching { operation() }
            .onSuccess { runtime.update { it.copy(busy = false, message = successMessage) } }
            .onFailure { error ->
                runtime.update {
                    it.copy(busy = false, message = error.message ?: "Operation failed")
                }
            }
    }

    private companion object {
        /**
         * Database observers keep running for five seconds after the last collector leaves, so a
         * quick resubscribe does not restart them.
         */
        const val STOP_TIMEOUT_MILLIS = 5_000L
        const val MAX_DEVICE_NAME_LENGTH = 120
        const val PAIRING_CODE_LENGTH = 8
        const val MAX_PHONE_LENGTH = 32
        /**
         * Caps how many recent diagnostic errors uiState carries.
         */
        const val DIAGNOSTIC_ERROR_LIMIT = 5
    }
}

/**
 * Looks for an endpoint whose subscriptionId string equals the SIM's id, then one with the same
 * slot index, else returns "". Example: endpoints with id "7" in slot 0, SIM id 3 in slot 0,
 * matches by slot.
 */
internal fun storedPhoneNumber(
    subscription: SimSubscription,
    endpoints: List<StoredEndpoint>,
): String =
    endpoints.firstOrNull { it.subscriptionId == subscription.subscriptionId.toString() }?.phoneNumber
        ?: endpoints.firstOrNull {
            // The null check stops an endpoint without a slot from matching a SIM whose slot is
            // also null.
            it.slotIndex != null && it.slotIndex == subscription.slotIndex
        }?.phoneNumber
        ?: ""
