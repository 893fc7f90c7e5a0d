package ovh.simplyconnect.gateway.ui.main

/**
 * Binds the view model to a (subscription id, number) callback so the screen holds a plain
 * function, not the view model.
 */
internal class GatewayPhoneNumberUpdate(
    private val viewModel: MainScreenViewModel,
) : Function2<Int, String, Unit> {
    override fun invoke(
        subscriptionId: Int,
        phoneNumber: String,
    ) {
        viewModel.updatePhoneNumber(subscriptionId, phoneNumber)
    }
}
