/*
 * Lays out the main gateway screen as a scrollable column of cards inside a Scaffold, whose
 * snackbar host uses the SnackbarHostState passed in. Which cards appear depends on state.paired.
 * The pairing card shows only before pairing, the runtime and connection cards only after, and the
 * permissions, SMS role, telemetry and recent errors cards always show. Data arrives through
 * GatewayUiState and GatewayContentEnvironment, and user actions leave through the callbacks. The
 * composables here keep no state of their own beyond the scroll position.
 */
package ovh.simplyconnect.gateway.ui.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

@Composable
internal fun GatewayContent(
    state: GatewayUiState,
    environment: GatewayContentEnvironment,
    actions: GatewayContentActions,
    onDeviceNameChanged: (String) -> Unit,
    onPairingCodeChanged: (String) -> Unit,
    onPhoneNumberChanged: (Int, String) -> Unit,
    onPair: () -> Unit,
    onRefreshSim: () -> Unit,
    onSaveSim: () -> Unit,
    onGatewayEnabled: (Boolean) -> Unit,
    onSynchronizeNow: () -> Unit,
    onTestConnection: () -> Unit,
) {
    // The Scaffold's padding comes first so the content clears its bars. The scroll comes next,
    // then a 16 dp inner margin that scrolls with the content.
    Scaffold(snackbarHost = { SnackbarHost(environment.snackbar) }) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The card order is fixed; only the three paired checks decide which cards are
            // present.
            if (!state.paired) {
                PairingCard(state, onDeviceNameChanged, onPairingCodeChanged, onPhoneNumberChanged, actions.onScan, onPair)
            }
            PermissionsCard(state, environment.permissionsGranted, actions.onGrantPermissions)
            MmsRoleCard(state, actions.onRequestSmsRole)
            if (state.paired) {
                RuntimeCard(state, onGatewayEnabled, onSynchronizeNow, onTestConnection)
            }
            TelemetryCard(state, environment, actions.onEnableLocation, actions.onOpenLocationSettings)
            if (state.paired) {
                ConnectionCard(state, onPhoneNumberChanged, onRefreshSim, onSaveSim, actions.onRequestUnpair)
            }
            RecentErrorsCard(state, actions.onExportDiagnostics)
        }
    }
}

/**
 * Each phone-number field reads its value from phoneNumbers by subscription id, so a subscription
 * with no entry shows an empty field. An edit reports that id together with the new text.
 */
@Composable
internal fun PairingCard(
    state: GatewayUiState,
    onDeviceNameChanged: (String) -> Unit,
    onPairingCodeChanged: (String) -> Unit,
    onPhoneNumberChanged: (Int, String) -> Unit,
    onScan: () -> Unit,
    onPair: () -> Unit,
) {
    GatewayCard(
        title = "Pair this phone",
        description = "Enter the pairing code shown in your workspace, or scan its QR code.",
    ) {
        OutlinedTextField(
            value = state.deviceName,
            onValueChange = onDeviceNameChanged,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Device name") },
            singleLine = true,
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = state.pairingCode,
                onValueChange = onPairingCodeChanged,
                modifier = Modifier.weight(1f),
                label = { Text("Pairing code") },
                singleLine = true,
            )
            TextButton(onClick = onScan) {
                Text("Scan")
            }
        }
        // The label shows slotIndex plus one, so slot index 0 appears as slot 1.
        state.subscriptions.forEach { subscription ->
            OutlinedTextField(
                value = state.phoneNumbers[subscription.subscriptionId].orEmpty(),
                onValueChange = { value -> onPhoneNumberChanged(subscription.subscriptionId, value) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("${subscription.displayName} · slot ${subscription.slotIndex + 1}") },
                supportingText = { Text("Enter the number if Android cannot read it from the SIM") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true,
            )
        }
        // Disabled while busy, so a second pairing request cannot start during the first.
        Button(onClick = onPair, modifier = Modifier.fillMaxWidth(), enabled = !state.busy) {
            Text("Pair")
        }
    }
}

/**
 * The switch is driven entirely by state.gatewayEnabled. A toggle only reports the new value, and
 * the switch moves once the state changes.
 */
@Composable
internal fun RuntimeCard(
    state: GatewayUiState,
    onGatewayEnabled: (Boolean) -> Unit,
    onSynchronizeNow: () -> Unit,
    onTestConnection: () -> Unit,
) {
    GatewayCard(
        title = "Gateway runtime",
        description = "While the gateway runs, it sends queued messages and forwards incoming ones.",
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Gateway enabled", modifier = Modifier.weight(1f))
            Switch(checked = state.gatewayEnabled, onCheckedChange = onGatewayEnabled)
        }
        // Unlike Test connection, this button stays enabled while busy.
        Button(onClick = onSynchronizeNow, modifier = Modifier.fillMaxWidth()) {
            Text("Synchronize now")
        }
        OutlinedButton(onClick = onTestConnection, modifier = Modifier.fillMaxWidth(), enabled = !state.busy) {
            Text("Test connection")
        }
        // serverReachable has three values, and null shows as Not tested.
        DiagnosticRow(
            "Public API",
            when (state.serverReachable) {
                true -> "Reachable"
                false -> "Unavailable"
                null -> "Not tested"
            },
        )
        HorizontalDivider()
        // Counts are shown as given; a null lastSyncAt reads Never and a null lastMmsError reads
        // None.
        DiagnosticRow("Pending commands", state.pendingCommands.toString())
        DiagnosticRow("Pending events", state.pendingEvents.toString())
        DiagnosticRow("Pending inbound", state.pendingInbound.toString())
        DiagnosticRow("Pending telemetry", state.pendingTelemetry.toString())
        DiagnosticRow("Last sync", state.lastSyncAt ?: "Never")
        DiagnosticRow("Last MMS error", state.lastMmsError ?: "None")
    }
}

/**
 * Lists each recent error as its code and time, with a No errors line when the list is empty. The
 * export button is available either way.
 */
@Composable
internal fun RecentErrorsCard(
    state: GatewayUiState,
    onExport: () -> Unit,
) {
    GatewayCard(
        title = "Recent errors",
        description = "The latest error codes reported while sending.",
    ) {
        if (state.recentErrors.isEmpty()) {
            Text("No errors")
        }
        state.recentErrors.forEach { error ->
            DiagnosticRow(error.errorCode, error.occurredAt)
        }
        OutlinedButton(onClick = onExport, modifier = Modifier.fillMaxWidth()) {
            Text("Export diagnostics")
        }
    }
}
