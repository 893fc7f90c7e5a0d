/*
 * Holds a paired gateway's full stored state, including its access token and endpoints.
 */
package ovh.simplyconnect.gateway.data.identity

data class GatewayIdentity(
    val agentId: String,
    val agentName: String,
    val workspaceId: String,
    val workspaceName: String,
    val token: String,
    val endpoints: List<StoredEndpoint>,
    val credentialRotatedAtEpochSeconds: Long,
)
