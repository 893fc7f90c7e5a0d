/*
 * Shows the gateway screen's pairing overlays: a QR scanner dialog and an unpair confirmation
 * dialog, each only while its flag is true. Both can be open at once, and their callbacks go to
 * the GatewayOverlayActions bundle.
 */
package ovh.simplyconnect.gateway.ui.main

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ovh.simplyconnect.gateway.R
import ovh.simplyconnect.gateway.ui.pairing.QrScannerDialog

@Composable
internal fun GatewayOverlays(
    showScanner: Boolean,
    showUnpairConfirmation: Boolean,
    busy: Boolean,
    actions: GatewayOverlayActions,
) {
    if (showScanner) {
        // A scanned code is passed to onPairingCode first, then the scanner is dismissed, so it
        // closes after one code.
        QrScannerDialog(
            onCode = {
                actions.onPairingCode(it)
                actions.onDismissScanner()
            },
            onDismiss = actions.onDismissScanner,
        )
    }

    if (showUnpairConfirmation) {
        UnpairConfirmationDialog(
            busy = busy,
            onConfirm = actions.onConfirmUnpair,
            onDismiss = actions.onDismissUnpair,
        )
    }
}

@Composable
internal fun UnpairConfirmationDialog(
    busy: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // While busy, back presses and outside taps do nothing and both buttons are disabled, so the
    // dialog stays open until busy clears. The confirm button uses the error color.
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                enabled = !busy,
                colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
            ) {
                Text(stringResource(R.string.unpair_submit))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !busy) {
                // The cancel label comes from the platform's own strings.
                Text(stringResource(android.R.string.cancel))
            }
        },
        title = { Text(stringResource(R.string.confirm_unpair_title)) },
        text = { Text(stringResource(R.string.confirm_unpair_message)) },
    )
}
