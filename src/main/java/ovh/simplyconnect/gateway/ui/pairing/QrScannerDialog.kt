/*
 * Hosts a BarcodeView inside an AlertDialog that has only a Cancel button. The dialog does not
 * close itself after a scan, so the caller of onCode decides what happens next. The view is
 * remembered across recompositions. A DisposableEffect starts decoding and the preview, and pauses
 * the view when the dialog text leaves composition.
 */
package ovh.simplyconnect.gateway.ui.pairing

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.journeyapps.barcodescanner.BarcodeView

/**
 * Reads one QR code with the camera and hands its text to onCode. It is shown once CAMERA is granted.
 */
@Composable
fun QrScannerDialog(
    onCode: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Cancel")
            }
        },
        title = { Text("Scan pairing code") },
        text = {
            val scanner = remember { BarcodeView(context) }
            DisposableEffect(scanner) {
                // decodeSingle reports at most one result, so other codes in view are ignored
                // until decoding is started again.
                scanner.decodeSingle { result -> onCode(result.text) }
                scanner.resume()
                // Pausing on dispose stops the camera preview when the dialog is dismissed or
                // removed.
                onDispose { scanner.pause() }
            }
            AndroidView(factory = { scanner }, modifier = Modifier.fillMaxWidth().height(280.dp))
        },
    )
}
