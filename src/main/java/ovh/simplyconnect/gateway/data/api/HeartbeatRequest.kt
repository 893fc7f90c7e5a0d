package ovh.simplyconnect.gateway.data.api

import kotlinx.serialization.Serializable

/**
 * Sent on every sync cycle with the app version and the current permission snapshot.
 */
@Serializable
data class HeartbeatRequest(
    val appVersion: String,
    val permissions: List<PermissionStatusRequest>,
)
