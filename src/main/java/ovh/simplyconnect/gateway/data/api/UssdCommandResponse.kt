/*
 * Decoded USSD command reply; leaseUntil falls back to null when the payload leaves it out.
 */
package ovh.simplyconnect.gateway.data.api

import kotlinx.serialization.Serializable

@Serializable
data class UssdCommandResponse(
    val requestId: String,
    val endpointId: String,
    val code: String,
    val leaseUntil: String? = null,
)
