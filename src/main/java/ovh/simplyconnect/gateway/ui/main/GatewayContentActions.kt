package ovh.simplyconnect.gateway.ui.main

// Callback bundle for the main gateway content.
internal data class GatewayContentActions(
    val onGrantPermissions: () -> Unit,
    val onScan: () -> Unit,
    val onRequestUnpair: () -> Unit,
    val onRequestSmsRole: () -> Unit,
    val onEnableLocation: () -> Unit,
    val onOpenLocationSettings: () -> Unit,
    val onExportDiagnostics: () -> Unit,
)
