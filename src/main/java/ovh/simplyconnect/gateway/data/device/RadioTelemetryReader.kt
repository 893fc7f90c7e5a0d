/*
 * Builds one radio telemetry request for each active SIM subscription that matches a stored
 * endpoint, reading cell identity and signal from the platform telephony service. read pairs each
 * subscription with an endpoint and queries a TelephonyManager scoped to that subscription.
 * radioSnapshot prefers the strongest registered cell from the cell list and falls back to the
 * service-level signal snapshot, which gives signal only. Platform reads are wrapped in
 * runCatching, so a throwing call blanks a field instead of failing the whole read. Top-level
 * helpers turn the platform's "unavailable" markers into null.
 */
package ovh.simplyconnect.gateway.data.device

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.SystemClock
import android.telephony.CellIdentityLte
import android.telephony.CellIdentityNr
import android.telephony.CellInfo
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import android.telephony.CellSignalStrength
import android.telephony.SignalStrength
import android.telephony.TelephonyManager

import androidx.core.content.ContextCompat

import ovh.simplyconnect.gateway.data.api.RadioTelemetryRequest
import ovh.simplyconnect.gateway.data.identity.StoredEndpoint

/**
 * Reads radio telemetry for each active SIM subscription that has a stored endpoint.
 *
 * Every field is optional and stays null when the device does not report it.
 */
class RadioTelemetryReader(
    private val context: Context,
    private val subscriptions: SubscriptionProvider,
) {
    /**
     * Returns an empty list below API 28 or without phone-state permission. Subscriptions with no
     * matching endpoint are dropped, so the result can be shorter than the subscription list.
     */
    fun read(endpoints: List<StoredEndpoint>): List<RadioTelemetryRequest> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !hasPermission(Manifest.permission.READ_PHONE_STATE)) return emptyList()
        val baseTelephony = context.getSystemService(TelephonyManager::class.java)
        // Matching by id wins over matching by slot. An endpoint whose subscriptionId is "3" is
        // chosen for subscription 3 before any endpoint with the same slot index is considered.
        return subscriptions.activeSubscriptions().mapNotNull { subscription ->
            val target = endpoints.find { it.subscriptionId == subscription.subscriptionId.toString() }
                ?: endpoints.find { it.slotIndex == subscription.slotIndex }
                ?: return@mapNotNull null
            // A per-subscription manager makes every later read describe this SIM rather than the
            // default one.
            val slotTelephony = baseTelephony.createForSubscriptionId(subscription.subscriptionId)
            radioSnapshot(slotTelephony, target)
        }
    }

    /**
     * Identity fields stay null when no registered cell is found, but signal can still come from
     * the fallback.
     */
    private fun radioSnapshot(telephony: TelephonyManager, endpoint: StoredEndpoint): RadioTelemetryRequest {
        val cellInfo = registeredCell(telephony)
        val identity = cellInfo?.cellIdentity()
        // The elvis runs the fallback only when there is no registered cell or the cell's type has
        // no signal mapping.
        val signal = cellInfo?.signalStrength() ?: fallbackSignalStrength(telephony)
        // Each telephony property read is wrapped separately, so one failing call only blanks its
        // own field. A blank operator name is sent as null.
        return RadioTelemetryRequest(
            endpointId = endpoint.id,
            signalDbm = signal?.dbm?.available(),
            signalLevel = signal?.level?.takeIf { it in MIN_SIGNAL_LEVEL..MAX_SIGNAL_LEVEL },
            radio = identity?.radio,
            networkType = runCatching { networkTypeName(telephony.dataNetworkType) }.getOrNull(),
            operatorName = runCatching { telephony.networkOperatorName }.getOrNull()?.takeIf { it.isNotBlank() },
            roaming = runCatching { telephony.isNetworkRoaming }.getOrNull(),
            mcc = identity?.mcc,
            mnc = identity?.mnc,
            areaCode = identity?.areaCode,
            cellId = identity?.cellId,
            physicalCellId = identity?.physicalCellId,
            channelNumber = identity?.channelNumber,
            bands = identity?.bands.orEmpty(),
            cellInfoAgeMs = cellInfo?.cellInfoAgeMillis(),
        )
    }

    /**
     * The cell list is read only when fine location is granted, since the platform gates it on
     * that permission. A null list becomes empty, and only registered cells are kept. Among
     * several, the highest dBm wins, and a cell with no signal mapping ranks as Int.MIN_VALUE, so
     * it loses to any reading.
     */
    private fun registeredCell(telephony: TelephonyManager): CellInfo? =
        if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
            runCatching {
                telephony.allCellInfo
                    .orEmpty()
                    .filter { it.isRegistered }
                    .maxByOrNull { it.signalStrength()?.dbm ?: Int.MIN_VALUE }
            }.getOrNull()
        else null

    /**
     * Maps each CellInfo subtype to its signal object. The NR and TD-SCDMA classes are tested
     * behind an API 29 check, and any other type yields null.
     */
    private fun CellInfo.signalStrength(): CellSignalStrength? = when (this) {
        is CellInfoLte -> cellSignalStrength

        is CellInfoGsm -> cellSignalStrength

        is CellInfoWcdma -> cellSignalStrength

        else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && this is CellInfoNr) {
            cellSignalStrength
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && this is CellInfoTdscdma) {
            cellSignalStrength
        } else null
    }

    /**
     * Takes the strongest of the per-technology entries in the service-level snapshot. That list
     * accessor exists only from API 29, so API 28 gets null.
     */
    private fun fallbackSignalStrength(telephony: TelephonyManager): CellSignalStrength? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return null
        return runCatching {
            val signalStrength = telephony.signalStrength ?: return@runCatching null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                signalStrength.cellSignalStrengths.maxByOrNull { it.dbm }
            } else {
                null
            }
        }.getOrNull()
    }

    /**
     * Fills the same RadioIdentity slots for each technology. Area is TAC or LAC, physical id is
     * PCI, BSIC, PSC or CPID, and channel is the technology's ARFCN variant. Only LTE and NR
     * report bands, and unhandled types give null.
     */
    private fun CellInfo.cellIdentity(): RadioIdentity? {
        return when (this) {
            is CellInfoLte -> {
                val identity = cellIdentity
                RadioIdentity(
                    radio = "LTE",
                    mcc = identity.mccString,
                    mnc = identity.mncString,
                    areaCode = identity.tac.availableLong(),
                    cellId = identity.ci.availableLong(),
                    physicalCellId = identity.pci.available(),
                    channelNumber = identity.earfcn.available(),
                    bands = identity.bandsIfAvailable(),
                )
            }

            else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && this is CellInfoNr) {
                nrIdentity()
            } else if (this is CellInfoGsm) {
                val identity = cellIdentity
                RadioIdentity(
                    radio = "GSM",
                    mcc = identity.mccString,
                    mnc = identity.mncString,
                    areaCode = identity.lac.availableLong(),
                    cellId = identity.cid.availableLong(),
                    physicalCellId = identity.bsic.available(),
                    channelNumber = identity.arfcn.available(),
                    bands = emptySet(),
                )
            } else if (this is CellInfoWcdma) {
                val identity = cellIdentity
                RadioIdentity(
                    radio = "UMTS",
                    mcc = identity.mccString,
                    mnc = identity.mncString,
                    areaCode = identity.lac.availableLong(),
                    cellId = identity.cid.availableLong(),
                    physicalCellId = identity.psc.available(),
                    channelNumber = identity.uarfcn.available(),
                    bands = emptySet(),
                )
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && this is CellInfoTdscdma) {
                tdscdmaIdentity()
            } else {
                null
            }
        }
    }

    private fun CellInfoNr.nrIdentity(): RadioIdentity? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null
        // CellInfoNr exposes its identity as the generic CellIdentity type, so it is cast to reach
        // the NR fields.
        val identity = cellIdentity as CellIdentityNr
        // The NR cell identity is a Long, so it goes through the Long overload of available()
        // rather than availableLong().
        return RadioIdentity(
            radio = "NR",
            mcc = identity.mccString,
            mnc = identity.mncString,
            areaCode = identity.tac.availableLong(),
            cellId = identity.nci.available(),
            physicalCellId = identity.pci.available(),
            channelNumber = identity.nrarfcn.available(),
            bands = identity.bandsIfAvailable(),
        )
    }

    private fun CellInfoTdscdma.tdscdmaIdentity(): RadioIdentity? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null
        val identity = cellIdentity
        return RadioIdentity(
            radio = "TDSCDMA",
            mcc = identity.mccString,
            mnc = identity.mncString,
            areaCode = identity.lac.availableLong(),
            cellId = identity.cid.availableLong(),
            physicalCellId = identity.cpid.available(),
            channelNumber = identity.uarfcn.available(),
            bands = emptySet(),
        )
    }

    private fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * These are the bounds for signalLevel, from the platform's none-or-unknown level up to its
     * great level. Values outside them are sent as null.
     */
    private companion object {
        const val MIN_SIGNAL_LEVEL = SignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN
        const val MAX_SIGNAL_LEVEL = SignalStrength.SIGNAL_STRENGTH_GREAT
    }

}

/**
 * Band lists exist from API 30. Earlier releases send an empty set rather than null.
 */
private fun CellIdentityLte.bandsIfAvailable(): Set<Int> =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        bands.toSet()
    } else emptySet()

/**
 * Follows the same API 30 rule as the LTE variant.
 */
private fun CellIdentityNr.bandsIfAvailable(): Set<Int> =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        bands.toSet()
    } else emptySet()

// Maps the platform's "unavailable" marker to null.
private fun Int.available(): Int? = takeIf { it != CellInfo.UNAVAILABLE }

/**
 * Long-valued identities use Long.MAX_VALUE as their unavailable marker.
 */
private fun Long.available(): Long? = takeIf { it != Long.MAX_VALUE }

/**
 * Widens 32-bit fields to the request's Long fields after the unavailable check. A TAC of 12345
 * becomes 12345L, while the marker becomes null.
 */
internal fun Int.availableLong(): Long? = available()?.toLong()

private const val NANOS_PER_MILLISECOND = 1_000_000L

/**
 * Codes missing from the map stay distinguishable. A code such as 4, which is absent, yields
 * "TYPE_4".
 */
internal fun networkTypeName(type: Int): String =
    NETWORK_TYPES[type] ?: "TYPE_$type"

/**
 * Age is measured on the elapsed-realtime clock that the cell timestamp uses. A timestamp later
 * than now yields null instead of a negative age. Division truncates, so 2,500,000 ns gives 2 ms.
 */
internal fun CellInfo.cellInfoAgeMillis(): Long? =
    (SystemClock.elapsedRealtimeNanos() - timeStamp)
        .takeIf { it >= 0 }
        ?.div(NANOS_PER_MILLISECOND)

/**
 * Gives display names for dataNetworkType codes. Any code not listed is formatted by
 * networkTypeName instead.
 */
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
