package ovh.simplyconnect.gateway.sync

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Whether the gateway service is running; false until GatewayForegroundService starts.
 */
@Singleton
class GatewayRuntimeState @Inject constructor() {
    /**
     * Kept only in memory: a new process reads false until the service starts again.
     */
    private val enabled = MutableStateFlow(false)

    /**
     * A StateFlow: a new collector gets the current value first, and repeated equal values are not
     * sent again.
     */
    fun isEnabled(): Flow<Boolean> = enabled

    fun setEnabled(value: Boolean) {
        enabled.value = value
    }
}
