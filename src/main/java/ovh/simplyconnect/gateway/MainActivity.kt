/*
 * Hosts the gateway's single Compose screen. It renders GatewayContent and GatewayOverlays from
 * MainScreenViewModel's UI state and turns user actions into view-model calls, permission
 * requests, the SMS-role activity and a share sheet. Two pieces of screen-local state live in the
 * activity as Compose state rather than in the view model: whether the QR scanner is shown and
 * whether the unpair confirmation is shown. Every return from a permission dialog or the SMS-role
 * activity, and every onResume, calls refreshEnvironment so the screen reflects changes made
 * outside the app.
 */
package ovh.simplyconnect.gateway

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dagger.hilt.android.AndroidEntryPoint
import ovh.simplyconnect.gateway.data.device.GatewayPermissionReader
import ovh.simplyconnect.gateway.theme.SimplyConnectGatewayTheme
import ovh.simplyconnect.gateway.ui.main.GatewayContent
import ovh.simplyconnect.gateway.ui.main.GatewayContentActions
import ovh.simplyconnect.gateway.ui.main.GatewayContentEnvironment
import ovh.simplyconnect.gateway.ui.main.GatewayOverlayActions
import ovh.simplyconnect.gateway.ui.main.GatewayOverlays
import ovh.simplyconnect.gateway.ui.main.GatewayPhoneNumberUpdate
import ovh.simplyconnect.gateway.ui.main.GatewayRefreshSubscriptions
import ovh.simplyconnect.gateway.ui.main.GatewaySynchronizeNow
import ovh.simplyconnect.gateway.ui.main.GatewaySynchronizeSubscriptions
import ovh.simplyconnect.gateway.ui.main.GatewayTestConnection
import ovh.simplyconnect.gateway.ui.main.GatewayUiState
import ovh.simplyconnect.gateway.ui.main.MainScreenViewModel
import ovh.simplyconnect.gateway.ui.main.PairingCodeUpdate
import ovh.simplyconnect.gateway.ui.main.PairingDeviceNameUpdate
import ovh.simplyconnect.gateway.ui.main.PairingPair
import ovh.simplyconnect.gateway.ui.main.RuntimeGatewayToggle
import ovh.simplyconnect.gateway.ui.main.diagnosticReport

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    /**
     * Created through the ViewModel factory that the base class installs, so the same instance
     * survives configuration changes.
     */
    private val viewModel: MainScreenViewModel by viewModels()
    /**
     * Backed by mutableStateOf, so setting it from a callback recomposes the overlays. Because it
     * is a plain activity field, it resets to false when the activity is recreated.
     */
    private var showScanner by mutableStateOf(false)
    private var showUnpairConfirmation by mutableStateOf(false)

    // Whatever the user answers, the screen re-reads permissions, SIMs and the SMS role; a granted
    // camera opens the scanner that asked for it.
    private val permissionRequest =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            viewModel.refreshEnvironment()
            // The results map only holds the permissions asked for in this launch. So CAMERA is
            // true only when this request included the camera and it was granted, and a location
            // request never opens the scanner.
            if (results[Manifest.permission.CAMERA] == true) showScanner = true
        }
    /**
     * Used for the default SMS role request; the environment is re-read whatever the result code
     * is.
     */
    private val activityRequest =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { viewModel.refreshEnvironment() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SimplyConnectGatewayTheme {
                // Collection pauses while the activity is below STARTED, so no state is gathered
                // in the background.
                val state by viewModel.uiState.collectAsStateWithLifecycle()
                val snackbar = remember { SnackbarHostState() }
                // The confirmation stays open while the unpair runs, and closes once it has ended.
                LaunchedEffect(state.busy) { if (!state.busy) showUnpairConfirmation = false }
                // Keyed on the message, so each new message is shown. showSnackbar suspends until
                // the snackbar is dismissed or times out, and only then is the message cleared in
                // the view model. The resulting null restarts the effect, which then does nothing.
                LaunchedEffect(state.message) {
                    state.message?.let {
                        snackbar.showSnackbar(it)
                        viewModel.clearMessage()
                    }
                }
                // permissionsGranted is true only when every required runtime permission is
                // granted; an empty requirement list counts as granted. These system checks run on
                // each recomposition, not only on resume.
                GatewayContent(
                    state = state,
                    environment = GatewayContentEnvironment(
                        permissionsGranted = GatewayPermissionReader.requiredRuntimePermissions().all(::granted),
                        fineLocationGranted = granted(Manifest.permission.ACCESS_FINE_LOCATION),
                        backgroundLocationGranted = granted(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                        snackbar = snackbar,
                    ),
                    actions = actions(state),
                    onDeviceNameChanged = PairingDeviceNameUpdate(viewModel),
                    onPairingCodeChanged = PairingCodeUpdate(viewModel),
                    onPhoneNumberChanged = GatewayPhoneNumberUpdate(viewModel),
                    onPair = PairingPair(viewModel),
                    onRefreshSim = GatewayRefreshSubscriptions(viewModel),
                    onSaveSim = GatewaySynchronizeSubscriptions(viewModel),
                    onGatewayEnabled = RuntimeGatewayToggle(viewModel),
                    onSynchronizeNow = GatewaySynchronizeNow(viewModel),
                    onTestConnection = GatewayTestConnection(viewModel),
                )
                // A scanned code goes straight into updatePairingCode, the same path as typing.
                // Confirming the unpair calls unpair directly, and the busy effect above closes
                // the dialog once busy falls back to false.
                GatewayOverlays(
                    showScanner = showScanner,
                    showUnpairConfirmation = showUnpairConfirmation,
                    busy = state.busy,
                    actions = GatewayOverlayActions(
                        onPairingCode = viewModel::updatePairingCode,
                        onDismissScanner = { showScanner = false },
                        onConfirmUnpair = viewModel::unpair,
                        onDismissUnpair = { showUnpairConfirmation = false },
                    ),
                )
            }
        }
    }

    /**
     * Picks up changes the user made in system settings while away, such as granting a permission
     * or changing the default SMS app.
     */
    override fun onResume() {
        super.onResume()
        viewModel.refreshEnvironment()
    }

    /**
     * Rebuilt on each recomposition, so the diagnostics export uses the state from the latest
     * composition. Scan opens the scanner at once when the camera is already granted; otherwise it
     * asks only for CAMERA, and the permission callback opens the scanner on a grant.
     */
    private fun actions(state: GatewayUiState) = GatewayContentActions(
        onGrantPermissions = {
            permissionRequest.launch(GatewayPermissionReader.requiredRuntimePermissions().toTypedArray())
        },
        onScan = {
            if (granted(Manifest.permission.CAMERA)) showScanner = true else permissionRequest.launch(arrayOf(Manifest.permission.CAMERA))
        },
        onRequestUnpair = { showUnpairConfirmation = true },
        onRequestSmsRole = { activityRequest.launch(viewModel.requestDefaultSmsRoleIntent()) },
        onEnableLocation = {
            permissionRequest.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        },
        // Android asks for background location on its own settings page.
        onOpenLocationSettings = {
            permissionRequest.launch(arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
        },
        onExportDiagnostics = {
            val report = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, diagnosticReport(state))
            startActivity(Intent.createChooser(report, null))
        },
    )

    /**
     * True only for PERMISSION_GRANTED; both denied and never-requested permissions give false.
     */
    private fun granted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}
