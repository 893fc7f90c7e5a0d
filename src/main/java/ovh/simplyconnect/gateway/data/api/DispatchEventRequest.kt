package ovh.simplyconnect.gateway.data.api

import kotlinx.serialization.Serializable

/**
 * Un événement du cycle de vie d'un envoi, à remonter à l'API.
 */
@Serializable
data class DispatchEventRequest(
    val eventId: String,
    val type: String,
    val segmentIndex: Int? = null,
    val totalSegments: Int? = null,
    val providerReference: String? = null,
    val errorCode: String? = null,
    val occurredAt: String,
)
