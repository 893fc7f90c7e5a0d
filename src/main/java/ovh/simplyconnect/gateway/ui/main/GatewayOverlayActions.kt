package ovh.simplyconnect.gateway.ui.main

// Callback bundle for the scanner and disconnect overlays.
internal data class GatewayOverlayActions(
    val onPairingCode: (String) -> Unit,
    val onDismissScanner: () -> Unit,
    val onConfirmUnpair: () -> Unit,
    val onDismissUnpair: () -> Unit,
)
