/*
 * Forwards pairing code edits to the view model, which filters and truncates them.
 */
package ovh.simplyconnect.gateway.ui.main

internal class PairingCodeUpdate(
    private val viewModel: MainScreenViewModel,
) : Function1<String, Unit> {
    override fun invoke(pairingCode: String) {
        viewModel.updatePairingCode(pairingCode)
    }
}
