/*
 * Serializable metadata for a received MMS; body defaults to null, so it may be omitted.
 */
package ovh.simplyconnect.gateway.data.api

import kotlinx.serialization.Serializable

@Serializable
data class InboundMmsMetadata(
    val endpointId: String,
    val externalId: String,
    val from: String,
    val body: String? = null,
    val receivedAt: String
)
