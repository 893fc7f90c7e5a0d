/*
 * Carries one cell's radio technology, operator codes, area, cell, channel and band identifiers,
 * with null meaning unreported.
 */
package ovh.simplyconnect.gateway.data.device

internal data class RadioIdentity(
    val radio: String,
    val mcc: String?,
    val mnc: String?,
    val areaCode: Long?,
    val cellId: Long?,
    val physicalCellId: Int?,
    val channelNumber: Int?,
    val bands: Set<Int>,
)
