/*
 * Hands the screen a plain callback that starts pairing.
 */
package ovh.simplyconnect.gateway.ui.main

internal class PairingPair(
    private val viewModel: MainScreenViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.pair()
    }
}
