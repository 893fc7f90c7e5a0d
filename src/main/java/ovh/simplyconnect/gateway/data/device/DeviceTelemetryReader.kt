/*
 * Takes one-off battery and location readings without leaving listeners registered. battery reads
 * the sticky battery-changed broadcast and turns its extras into a BatterySnapshot with a percent
 * level, charging flag, power source label and Celsius temperature. lastKnownLocation needs
 * fine-location permission, asks every enabled provider for its cached fix and keeps the newest
 * one.
 */
package ovh.simplyconnect.gateway.data.device

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.BatteryManager
import androidx.core.content.ContextCompat
import java.time.Instant

class DeviceTelemetryReader(
    private val context: Context,
) {
    fun battery(): BatterySnapshot {
        // With a null receiver nothing is registered and only the last sticky intent is returned;
        // if there is none, every field is null.
        val battery = context.registerReceiver(
            null,
            IntentFilter(Intent.ACTION_BATTERY_CHANGED),
        ) ?: return BatterySnapshot(null, null, null, null)

        val levelRaw = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, UNKNOWN_BATTERY_VALUE)
        val scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, UNKNOWN_BATTERY_VALUE)
        // Scales to percent, e.g. raw 45 on scale 50 gives 90; a missing level (-1) or a
        // non-positive scale gives null.
        val level = if (levelRaw >= 0 && scale > 0) {
            ((levelRaw * PERCENT_SCALE) / scale).coerceIn(0, PERCENT_SCALE)
        } else {
            null
        }
        val status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
        // FULL also counts as charging; any other status, unknown included, gives false.
        val charging =
            status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL
        val plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, NOT_PLUGGED)

        // Temperature uses Int.MIN_VALUE to mark a missing extra; e.g. 275 becomes 27.5 because
        // the divisor is a Double.
        return BatterySnapshot(
            level = level,
            charging = charging,
            powerSource = powerSource(plugged),
            // The extra is reported in tenths of a degree Celsius.
            temperatureC = battery
                .getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Int.MIN_VALUE)
                .takeIf { it != Int.MIN_VALUE }
                ?.let { it / BATTERY_TEMPERATURE_SCALE },
        )
    }

    fun lastKnownLocation(): LocationSnapshot? {
        // Returns null without querying when permission is missing, and also when no provider has
        // a cached fix.
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) return null
        val latest = latestLocation() ?: return null
        return LocationSnapshot(
            latitude = latest.latitude,
            longitude = latest.longitude,
            accuracyM = latest.accuracy.toDouble(),
            observedAt = Instant.ofEpochMilli(latest.time).toString(),
        )
    }

    /**
     * The newest fix wins; on equal times the smaller accuracy radius wins because accuracy is
     * negated. A failing provider is skipped, and any other failure gives null.
     */
    private fun latestLocation(): Location? = runCatching {
        context
            .getSystemService(LocationManager::class.java)
            .getProviders(true)
            .mapNotNull { provider ->
                runCatching {
                    context.getSystemService(LocationManager::class.java).getLastKnownLocation(provider)
                }.getOrNull()
            }
            .maxWithOrNull(compareBy<Location> { it.time }.thenBy { -it.accuracy })
    }.getOrNull()

    /**
     * Any value not listed maps to "UNKNOWN".
     */
    private fun powerSource(plugged: Int): String = when (plugged) {
        BatteryManager.BATTERY_PLUGGED_AC -> "AC"
        BatteryManager.BATTERY_PLUGGED_USB -> "USB"
        BatteryManager.BATTERY_PLUGGED_WIRELESS -> "WIRELESS"
        BatteryManager.BATTERY_PLUGGED_DOCK -> "DOCK"
        NOT_PLUGGED -> "BATTERY"
        else -> "UNKNOWN"
    }

    private fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    private companion object {
        private const val UNKNOWN_BATTERY_VALUE = -1
        private const val PERCENT_SCALE = 100
        private const val NOT_PLUGGED = 0
        /**
         * Double, so dividing tenths of a degree keeps the fraction.
         */
        private const val BATTERY_TEMPERATURE_SCALE = 10.0
    }
}
