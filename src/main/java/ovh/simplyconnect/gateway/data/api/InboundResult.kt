/*
 * Serializable result that pairs a message id with a duplicate flag.
 */
package ovh.simplyconnect.gateway.data.api

import kotlinx.serialization.Serializable

@Serializable
data class InboundResult(
    val messageId: String,
    val duplicate: Boolean,
)
