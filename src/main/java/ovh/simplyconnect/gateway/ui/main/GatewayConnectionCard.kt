/*
 * Two Compose cards that read GatewayUiState and pass user actions out through callbacks without
 * changing state themselves. MmsRoleCard shows whether the default SMS role is held, lists each
 * SIM's reported MMS limits, and offers the role request only while it is missing. ConnectionCard
 * shows the workspace and gateway names, one phone-number field per SIM keyed by subscriptionId,
 * and refresh, save and disconnect buttons that are all disabled while state.busy is true.
 */
package ovh.simplyconnect.gateway.ui.main

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType

@Composable
internal fun MmsRoleCard(
    state: GatewayUiState,
    onRequest: () -> Unit,
) {
    GatewayCard(
        title = "MMS gateway",
        description =
            "Android requires the dedicated phone gateway to be the default SMS app for reliable carrier MMS delivery.",
    ) {
        DiagnosticRow(
            "Default SMS role",
            if (state.defaultSmsRole) "Granted — MMS enabled" else "Required for MMS",
        )
        // Limits show only when mmsEnabled is true and mmsMaxBytes is non-null; otherwise the
        // fallback text appears. For example, 307200 bytes with width 1024 and a null height gives
        // "300 KB · 1024 × ? px". The integer division truncates, so 1000 bytes shows as "0 KB".
        state.subscriptions.forEach { subscription ->
            val limits =
                subscription.mmsMaxBytes
                    ?.takeIf { subscription.mmsEnabled }
                    ?.let { maxBytes ->
                        val width = subscription.mmsMaxImageWidth ?: "?"
                        val height = subscription.mmsMaxImageHeight ?: "?"
                        "${maxBytes / BYTES_PER_KIBIBYTE} KB · $width × $height px"
                    } ?: "Not reported by carrier config"
            DiagnosticRow("${subscription.displayName} MMS", limits)
        }
        // The request button disappears once the role is granted, leaving only the status rows.
        if (!state.defaultSmsRole) {
            Button(onClick = onRequest, modifier = Modifier.fillMaxWidth()) {
                Text("Make default SMS app")
            }
        }
    }
}

@Composable
internal fun ConnectionCard(
    state: GatewayUiState,
    onPhoneNumberChanged: (Int, String) -> Unit,
    onRefreshSim: () -> Unit,
    onSaveSim: () -> Unit,
    onDisconnect: () -> Unit,
) {
    GatewayCard(
        title = "Connected workspace",
        description = "This phone is registered as a dedicated SMS gateway.",
    ) {
        DiagnosticRow("Workspace", state.workspaceName ?: "Loading…")
        HorizontalDivider()
        // When agentName is null, the local device name is shown instead.
        DiagnosticRow("Gateway", state.agentName ?: state.deviceName)
        HorizontalDivider()
        Text("Active SIM", style = MaterialTheme.typography.titleMedium)
        // Each field displays state.phoneNumbers and forwards every edit with its subscriptionId.
        // The text changes on screen only after the caller writes the new value back into state.
        state.subscriptions.forEach { subscription ->
            OutlinedTextField(
                value = state.phoneNumbers[subscription.subscriptionId].orEmpty(),
                onValueChange = { value ->
                    onPhoneNumberChanged(subscription.subscriptionId, value)
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("${subscription.displayName} · slot ${subscription.slotIndex + 1}") },
                supportingText = { Text("Phone number of this SIM") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true,
            )
        }
        OutlinedButton(
            onClick = onRefreshSim,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.busy,
        ) {
            Text("Refresh SIM")
        }
        // Saving requires not busy, at least one SIM, and a non-blank number for every SIM. With
        // no subscriptions the button stays disabled, even though all() on an empty list would be
        // true.
        OutlinedButton(
            onClick = onSaveSim,
            modifier = Modifier.fillMaxWidth(),
            enabled =
                !state.busy &&
                    state.subscriptions.isNotEmpty() &&
                    state.subscriptions.all { subscription ->
                        state.phoneNumbers[subscription.subscriptionId].orEmpty().isNotBlank()
                    },
        ) {
            Text("Save phone numbers")
        }
        OutlinedButton(
            onClick = onDisconnect,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.busy,
            colors =
                ButtonDefaults.outlinedButtonColors(
                    contentColor = MaterialTheme.colorScheme.error,
                ),
        ) {
            Text("Disconnect")
        }
    }
}

/**
 * Divisor that turns the carrier's MMS byte limit into whole KB in MmsRoleCard.
 */
private const val BYTES_PER_KIBIBYTE = 1024
