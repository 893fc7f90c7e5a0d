package ovh.simplyconnect.gateway.ui.main

/**
 * Passes the toggle's value on to start or stop the service.
 */
internal class RuntimeGatewayToggle(
    private val viewModel: MainScreenViewModel,
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        viewModel.setGatewayEnabled(enabled)
    }
}
