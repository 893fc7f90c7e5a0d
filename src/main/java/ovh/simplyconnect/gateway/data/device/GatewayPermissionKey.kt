/*
 * Keys for runtime permissions plus device states such as the default SMS role and
 * battery-optimization exemption.
 */
package ovh.simplyconnect.gateway.data.device

enum class GatewayPermissionKey {
    SEND_SMS,
    RECEIVE_SMS,
    READ_SMS,
    READ_PHONE_STATE,
    READ_PHONE_NUMBERS,
    CALL_PHONE,
    POST_NOTIFICATIONS,
    NOTIFICATIONS_ENABLED,
    DEFAULT_SMS_APP,
    PRECISE_LOCATION,
    BACKGROUND_LOCATION,
    CAMERA,
    BATTERY_OPTIMIZATION_EXEMPT,
}
