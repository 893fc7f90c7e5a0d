/*
 * A serializable view of a pairing that carries ids and names but no token.
 */
package ovh.simplyconnect.gateway.data.identity

import kotlinx.serialization.Serializable

@Serializable
data class GatewayPairing(
    val agentId: String,
    val agentName: String,
    val workspaceId: String,
    val workspaceName: String,
)
