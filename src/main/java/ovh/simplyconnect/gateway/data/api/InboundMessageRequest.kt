/*
 * Serializable payload describing one received text message: endpoint, external id, sender, body,
 * and receive time as strings.
 */
package ovh.simplyconnect.gateway.data.api

import kotlinx.serialization.Serializable

@Serializable
data class InboundMessageRequest(
    val endpointId: String,
    val externalId: String,
    val from: String,
    val body: String,
    val receivedAt: String
)
