/*
 * Serializable report of one permission key's state and whether it is required.
 */
package ovh.simplyconnect.gateway.data.api

import kotlinx.serialization.Serializable

@Serializable
data class PermissionStatusRequest(
    val key: String,
    val state: String,
    val required: Boolean,
)
