/*
 * Hands the screen a plain callback that queues an immediate sync.
 */
package ovh.simplyconnect.gateway.ui.main

internal class GatewaySynchronizeNow(
    private val viewModel: MainScreenViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.synchronizeNow()
    }
}
