/*
 * Shows the battery and radio readings from GatewayUiState as rows, with a fallback text wherever
 * a value is null, and one row for each entry in state.radios. Below the rows, at most one
 * location button appears, chosen from the environment's grant flags.
 */
package ovh.simplyconnect.gateway.ui.main

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun TelemetryCard(
    state: GatewayUiState,
    environment: GatewayContentEnvironment,
    onEnableLocation: () -> Unit,
    onOpenLocationSettings: () -> Unit,
) {
    GatewayCard(
        title = "Telemetry",
        description = "Battery and radio readings reported with each sync.",
    ) {
        // A level of 80 is shown as "80 %", and a null level is shown as Unknown.
        DiagnosticRow("Battery", state.batteryLevel?.let { "$it %" } ?: "Unknown")
        DiagnosticRow("Charging", state.charging?.let { if (it) "Yes" else "No" } ?: "Unknown")
        DiagnosticRow("Power source", state.powerSource ?: "Unknown")
        DiagnosticRow("Temperature", state.batteryTemperatureC?.let { "$it °C" } ?: "Unknown")
        // The label prefers networkType over radio and uses SIM when no operator name is known.
        // For example, operator X with a null networkType and radio LTE reads "X · LTE".
        state.radios.forEach { radio ->
            DiagnosticRow(
                "${radio.operatorName ?: "SIM"} · ${radio.networkType ?: radio.radio ?: "Unknown"}",
                radio.signalDbm?.let { "$it dBm" } ?: "No signal reading",
            )
        }
        // Fine location is requested first. The background-location button shows only after fine
        // location is granted, and no button shows once both are granted.
        if (!environment.fineLocationGranted) {
            OutlinedButton(onClick = onEnableLocation, modifier = Modifier.fillMaxWidth()) {
                Text("Enable location telemetry")
            }
        } else if (!environment.backgroundLocationGranted) {
            OutlinedButton(onClick = onOpenLocationSettings, modifier = Modifier.fillMaxWidth()) {
                Text("Allow background location")
            }
        }
    }
}
