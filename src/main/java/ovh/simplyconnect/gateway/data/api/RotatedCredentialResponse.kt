/*
 * Serializable record of a new gateway token, its rotation time, and the previous credential's
 * expiry, kept as strings.
 */
package ovh.simplyconnect.gateway.data.api

import kotlinx.serialization.Serializable

@Serializable
data class RotatedCredentialResponse(
    val gatewayToken: String,
    val rotatedAt: String,
    val previousCredentialExpiresAt: String,
)
