/*
 * Hands the screen a plain callback that sends current SIM details upstream.
 */
package ovh.simplyconnect.gateway.ui.main

internal class GatewaySynchronizeSubscriptions(
    private val viewModel: MainScreenViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.synchronizeSubscriptions()
    }
}
