/*
 * Serializable endpoint record; slotIndex defaults to null, so input may omit it when decoding.
 */
package ovh.simplyconnect.gateway.data.identity

import kotlinx.serialization.Serializable

@Serializable
data class StoredEndpoint(
    val id: String,
    val subscriptionId: String,
    val displayName: String,
    val phoneNumber: String,
    val slotIndex: Int? = null,
)
