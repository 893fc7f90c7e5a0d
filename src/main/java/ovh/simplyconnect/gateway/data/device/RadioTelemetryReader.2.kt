package ovh.simplyconnect.gateway.data.device

import android.os.Build
import android.os.SystemClock
import android.telephony.CellIdentityLte
import android.telephony.CellIdentityNr
import android.telephony.CellInfo
import android.telephony.TelephonyManager

private const val NANOS_PER_MILLISECOND = 1_000_000L

/**
 * Types missing from the table still get a stable label, e.g. 20 becomes "TYPE_20".
 */
internal fun networkTypeName(type: Int): String =
    NETWORK_TYPES[type] ?: "TYPE_$type"

/**
 * CellInfo.timeStamp is on the elapsedRealtimeNanos clock; a negative difference yields null
 * instead of a negative age. Example: 2_500_000_000 ns elapsed gives 2500 ms.
 */
internal fun CellInfo.cellInfoAgeMillis(): Long? =
    (SystemClock.elapsedRealtimeNanos() - timeStamp)
        .takeIf { it >= 0 }
        ?.div(NANOS_PER_MILLISECOND)

/**
 * The bands accessor needs API 30; older releases report no bands rather than failing.
 */
private fun CellIdentityLte.bandsIfAvailable(): Set<Int> =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) bands.toSet()
    else emptySet()

private fun CellIdentityNr.bandsIfAvailable(): Set<Int> =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) bands.toSet()
    else emptySet()

// Telephony reports missing values as CellInfo.UNAVAILABLE / UNAVAILABLE_LONG.
private fun Int.available(): Int? =
    takeUnless { it == CellInfo.UNAVAILABLE }

/**
 * Checks against the Int sentinel before widening, so a missing Int value never reaches callers as
 * a real Long.
 */
internal fun Int.availableLong(): Long? =
    available()?.toLong()

private fun Long.available(): Long? =
    takeUnless { it == CellInfo.UNAVAILABLE_LONG }

private val NETWORK_TYPES = mapOf(
    TelephonyManager.NETWORK_TYPE_UNKNOWN to "UNKNOWN",
    TelephonyManager.NETWORK_TYPE_GPRS to "GPRS",
    TelephonyManager.NETWORK_TYPE_EDGE to "EDGE",
    TelephonyManager.NETWORK_TYPE_UMTS to "UMTS",
    TelephonyManager.NETWORK_TYPE_HSDPA to "HSDPA",
    TelephonyManager.NETWORK_TYPE_HSUPA to "HSUPA",
    TelephonyManager.NETWORK_TYPE_HSPA to "HSPA",
    TelephonyManager.NETWORK_TYPE_HSPAP to "HSPA+",
    TelephonyManager.NETWORK_TYPE_LTE to "LTE",
    TelephonyManager.NETWORK_TYPE_NR to "NR",
    TelephonyManager.NETWORK_TYPE_GSM to "GSM",
    TelephonyManager.NETWORK_TYPE_TD_SCDMA to "TD-SCDMA",
    TelephonyManager.NETWORK_TYPE_IWLAN to "IWLAN"
)
