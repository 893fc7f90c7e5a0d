/*
 * Hands the screen a plain callback that checks the API's reachability.
 */
package ovh.simplyconnect.gateway.ui.main

internal class GatewayTestConnection(
    private val viewModel: MainScreenViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.testConnection()
    }
}
