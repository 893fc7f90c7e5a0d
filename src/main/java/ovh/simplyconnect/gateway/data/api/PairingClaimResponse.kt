/*
 * Serializable pairing-claim result carrying agent and workspace identity, a gateway token and
 * endpoints.
 */
package ovh.simplyconnect.gateway.data.api

import kotlinx.serialization.Serializable

@Serializable
data class PairingClaimResponse(
    val agentId: String,
    val agentName: String,
    val workspaceId: String,
    val workspaceName: String,
    val gatewayToken: String,
    val endpoints: List<EndpointResponse>,
)
