/*
 * Renders the permissions card. Each entry in state.permissions becomes one DiagnosticRow, with a
 * fixed title and description from permissionPresentation and a status text built from the entry's
 * state and its required flag. The grant button appears only while permissionsGranted is false,
 * and it calls onGrant. The app-settings button is always shown and opens Android's details screen
 * for this package. permissionPresentation is a pure mapping, so a new GatewayPermissionKey value
 * needs a new branch there before the code compiles.
 */
package ovh.simplyconnect.gateway.ui.main

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import ovh.simplyconnect.gateway.data.device.GatewayPermissionKey
import ovh.simplyconnect.gateway.data.device.GatewayPermissionState

@Composable
internal fun PermissionsCard(
    state: GatewayUiState,
    permissionsGranted: Boolean,
    onGrant: () -> Unit,
) {
    // The context is read during composition so that the click lambda below can start the settings
    // activity with it.
    val context = LocalContext.current
    GatewayCard(
        title = "Permissions",
        description = "The gateway needs these permissions and settings to send and receive messages.",
    ) {
        // Rows follow the order of state.permissions. An empty list shows only the buttons.
        state.permissions.forEach { status ->
            val presentation = permissionPresentation(status.key)
            Column {
                DiagnosticRow(
                    presentation.title,
                    when (status.state) {
                        GatewayPermissionState.GRANTED -> "Granted"
                        // A denied permission reads Required or Optional depending on its required
                        // flag, so a missing optional permission is not presented as a problem.
                        GatewayPermissionState.DENIED -> if (status.required) "Required" else "Optional"
                        // Keys marked NOT_APPLICABLE still get a row, labelled Not needed, rather
                        // than being hidden.
                        GatewayPermissionState.NOT_APPLICABLE -> "Not needed"
                    },
                )
                Text(presentation.description, style = MaterialTheme.typography.bodySmall)
            }
        }
        // The caller passes permissionsGranted apart from state.permissions, so the rows above do
        // not decide whether this button shows.
        if (!permissionsGranted) {
            Button(onClick = onGrant, modifier = Modifier.fillMaxWidth()) {
                Text("Grant required permissions")
            }
        }
        // The URI uses the package scheme with the running app's package name, so the settings
        // screen opens on this app's details page.
        OutlinedButton(
            onClick = {
                context.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)),
                )
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Open Android app settings")
        }
    }
}

/**
 * The when has no else branch, so every GatewayPermissionKey must have its own branch. The texts
 * are constants and do not depend on any state.
 */
internal fun permissionPresentation(key: GatewayPermissionKey): PermissionPresentation =
    when (key) {
        GatewayPermissionKey.SEND_SMS -> PermissionPresentation("Send SMS", "Sends the messages your workspace queues.")
        GatewayPermissionKey.RECEIVE_SMS -> PermissionPresentation("Receive SMS", "Forwards incoming messages to your workspace.")
        GatewayPermissionKey.READ_SMS -> PermissionPresentation("Read SMS", "Reads incoming multimedia messages.")
        GatewayPermissionKey.READ_PHONE_STATE -> PermissionPresentation("Phone state", "Detects the active SIM cards.")
        GatewayPermissionKey.READ_PHONE_NUMBERS -> PermissionPresentation("Phone numbers", "Reads the number of each SIM when Android knows it.")
        GatewayPermissionKey.CALL_PHONE -> PermissionPresentation("Phone calls", "Runs USSD codes such as balance checks.")
        GatewayPermissionKey.POST_NOTIFICATIONS -> PermissionPresentation("Notifications", "Shows that the gateway is running.")
        GatewayPermissionKey.NOTIFICATIONS_ENABLED -> PermissionPresentation("Notifications enabled", "Keeps the gateway notification visible.")
        GatewayPermissionKey.DEFAULT_SMS_APP -> PermissionPresentation("Default SMS app", "Needed for reliable MMS delivery.")
        GatewayPermissionKey.PRECISE_LOCATION -> PermissionPresentation("Precise location", "Adds location and cell details to telemetry.")
        GatewayPermissionKey.BACKGROUND_LOCATION -> PermissionPresentation("Background location", "Keeps location telemetry while the app is closed.")
        GatewayPermissionKey.CAMERA -> PermissionPresentation("Camera", "Scans the pairing QR code.")
        GatewayPermissionKey.BATTERY_OPTIMIZATION_EXEMPT -> PermissionPresentation("Battery optimization", "Stops Android from pausing the gateway.")
    }
