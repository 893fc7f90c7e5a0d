/*
 * Holds one endpoint's details for kotlinx.serialization encoding and decoding.
 */
package ovh.simplyconnect.gateway.data.api

import kotlinx.serialization.Serializable

/**
 * Decoding fails when id, name, type, capabilities or enabled is missing; the rest default to
 * null.
 */
@Serializable
data class EndpointResponse(
    val id: String,
    val name: String,
    val type: String,
    val phoneNumber: String? = null,
    val subscriptionId: String? = null,
    val slotIndex: Int? = null,
    val capabilities: Set<String>,
    val mmsMaxBytes: Int? = null,
    val mmsMaxImageWidth: Int? = null,
    val mmsMaxImageHeight: Int? = null,
    val enabled: Boolean,
)
