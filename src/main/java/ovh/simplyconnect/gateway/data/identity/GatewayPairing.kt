package ovh.simplyconnect.gateway.data.identity

/**
 * Same agent and workspace fields as GatewayIdentity, without token or endpoints.
 */
data class GatewayPairing(
    val agentId: String,
    val agentName: String,
    val workspaceId: String,
    val workspaceName: String,
)
