package ovh.simplyconnect.gateway.ui.main

import androidx.compose.material3.SnackbarHostState

// Permission state and snackbar host passed to the gateway content.
internal data class GatewayContentEnvironment(
    val permissionsGranted: Boolean,
    val fineLocationGranted: Boolean,
    val backgroundLocationGranted: Boolean,
    val snackbar: SnackbarHostState,
)
