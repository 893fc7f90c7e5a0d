/*
 * Builds a live report of the permissions and special grants the gateway depends on, marking each
 * as granted, denied or not applicable and flagging whether it is required. snapshot reads
 * manifest permissions through runtime and other grants (notification switch, default SMS role,
 * battery-optimization exemption) through status. runtime returns NOT_APPLICABLE for permissions
 * gated off on the running Android version and otherwise hands the grant check to status. The
 * companion lists the required runtime permissions using the same version gates as snapshot, so it
 * can be used to request exactly what snapshot checks.
 */
package ovh.simplyconnect.gateway.data.device

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class GatewayPermissionReader @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val smsRole: DefaultSmsRoleProvider,
) {
    /**
     * Reads system state afresh on every call and returns entries in this fixed order; for example
     * on API 29, POST_NOTIFICATIONS comes back NOT_APPLICABLE while BACKGROUND_LOCATION is checked
     * normally.
     */
    fun snapshot(): List<GatewayPermissionStatus> =
        listOf(
            runtime(GatewayPermissionKey.SEND_SMS, Manifest.permission.SEND_SMS, required = true),
            runtime(GatewayPermissionKey.RECEIVE_SMS, Manifest.permission.RECEIVE_SMS, required = true),
            runtime(GatewayPermissionKey.READ_SMS, Manifest.permission.READ_SMS, required = true),
            runtime(GatewayPermissionKey.READ_PHONE_STATE, Manifest.permission.READ_PHONE_STATE, required = true),
            runtime(GatewayPermissionKey.CALL_PHONE, Manifest.permission.CALL_PHONE, required = true, applicable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O),
            runtime(GatewayPermissionKey.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_NUMBERS, required = true, applicable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O),
            runtime(GatewayPermissionKey.POST_NOTIFICATIONS, Manifest.permission.POST_NOTIFICATIONS, required = true, applicable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU),
            status(GatewayPermissionKey.NOTIFICATIONS_ENABLED, NotificationManagerCompat.from(context).areNotificationsEnabled(), required = true),
            status(GatewayPermissionKey.DEFAULT_SMS_APP, smsRole.isHeld(), required = false),
            runtime(GatewayPermissionKey.PRECISE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, required = false),
            runtime(GatewayPermissionKey.BACKGROUND_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION, required = false, applicable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q),
            runtime(GatewayPermissionKey.CAMERA, Manifest.permission.CAMERA, required = false),
            status(
                key = GatewayPermissionKey.BATTERY_OPTIMIZATION_EXEMPT,
                granted = context.getSystemService(PowerManager::class.java).isIgnoringBatteryOptimizations(context.packageName),
                required = false,
            ),
        )

    private fun runtime(
        key: GatewayPermissionKey,
        permission: String,
        required: Boolean,
        applicable: Boolean = true,
    ): GatewayPermissionStatus {
        // A gated-off permission is reported with required = false whatever the caller passed, so
        // POST_NOTIFICATIONS below API 33 is never listed as required.
        if (!applicable) {
            return GatewayPermissionStatus(key, GatewayPermissionState.NOT_APPLICABLE, required = false)
        }
        val granted =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        return status(key, granted, required)
    }

    private fun status(
        key: GatewayPermissionKey,
        granted: Boolean,
        required: Boolean,
    ) = GatewayPermissionStatus(
        key = key,
        state = if (granted) GatewayPermissionState.GRANTED else GatewayPermissionState.DENIED,
        required = required,
    )

    companion object {
        // Matches the required = true runtime entries in snapshot. NOTIFICATIONS_ENABLED is also
        // required there but is not a manifest permission, so it is not in this list.
        fun requiredRuntimePermissions(): List<String> =
            buildList {
                add(Manifest.permission.SEND_SMS)
                add(Manifest.permission.RECEIVE_SMS)
                add(Manifest.permission.READ_SMS)
                add(Manifest.permission.READ_PHONE_STATE)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    add(Manifest.permission.CALL_PHONE)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    add(Manifest.permission.READ_PHONE_NUMBERS)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    add(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
    }
}
