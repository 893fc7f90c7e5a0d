/*
 * Serializable payload holding one endpoint's radio and cell readings; only endpointId is
 * required, and every other field defaults to null or an empty band set, so partial readings can
 * be sent.
 */
package ovh.simplyconnect.gateway.data.api

import kotlinx.serialization.Serializable

/**
 * Under kotlinx.serialization's default Json settings, fields still at their default values are
 * left out of the encoded output.
 */
@Serializable
data class RadioTelemetryRequest(
    val endpointId: String,
    val signalDbm: Int? = null,
    val signalLevel: Int? = null,
    val radio: String? = null,
    val networkType: String? = null,
    val operatorName: String? = null,
    val roaming: Boolean? = null,
    val mcc: String? = null,
    val mnc: String? = null,
    val areaCode: Long? = null,
    val cellId: Long? = null,
    val physicalCellId: Int? = null,
    val channelNumber: Int? = null,
    val bands: Set<Int> = emptySet(),
    val cellInfoAgeMs: Long? = null,
)
