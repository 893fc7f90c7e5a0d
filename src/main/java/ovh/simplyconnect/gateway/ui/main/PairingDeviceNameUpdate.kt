/*
 * Forwards device name edits to the view model, which truncates them.
 */
package ovh.simplyconnect.gateway.ui.main

internal class PairingDeviceNameUpdate(
    private val viewModel: MainScreenViewModel,
) : Function1<String, Unit> {
    override fun invoke(deviceName: String) {
        viewModel.updateDeviceName(deviceName)
    }
}
