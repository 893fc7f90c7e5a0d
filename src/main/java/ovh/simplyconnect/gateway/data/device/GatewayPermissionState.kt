/*
 * Outcome of one check; NOT_APPLICABLE means the check was gated off.
 */
package ovh.simplyconnect.gateway.data.device

enum class GatewayPermissionState { GRANTED, DENIED, NOT_APPLICABLE }
