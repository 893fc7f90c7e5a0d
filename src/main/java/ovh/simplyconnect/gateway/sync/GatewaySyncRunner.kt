package ovh.simplyconnect.gateway.sync

import javax.inject.Inject
import ovh.simplyconnect.gateway.domain.GatewayRepository
import ovh.simplyconnect.gateway.sms.SmsCommandProcessor

/**
 * One sync cycle: claim and store work from the server, send every stored command, then upload
 * the events and inbound messages that resulted.
 */
class GatewaySyncRunner @Inject constructor(
    private val repository: GatewayRepository,
    private val processor: SmsCommandProcessor,
) {
    /**
     * Order matters: commands claimed in synchronize() are sent in the same cycle, and the events
     * from sending are uploaded at its end. An exception stops the rest of the cycle.
     */
    suspend fun runOnce() {
        repository.synchronize()
        processor.processPending()
        repository.flushEventsAndInbound()
    }
}
