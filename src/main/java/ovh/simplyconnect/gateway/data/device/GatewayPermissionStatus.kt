/*
 * One snapshot entry: the grant checked, its state, and whether it is required.
 */
package ovh.simplyconnect.gateway.data.device

data class GatewayPermissionStatus(
    val key: GatewayPermissionKey,
    val state: GatewayPermissionState,
    val required: Boolean,
)
