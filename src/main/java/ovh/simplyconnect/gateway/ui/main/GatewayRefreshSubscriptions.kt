/*
 * Hands the screen a plain callback that refreshes SIM subscriptions.
 */
package ovh.simplyconnect.gateway.ui.main

internal class GatewayRefreshSubscriptions(
    private val viewModel: MainScreenViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.refreshSubscriptions()
    }
}
