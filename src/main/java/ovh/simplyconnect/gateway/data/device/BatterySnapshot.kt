/*
 * Battery reading; any field may be null when the platform reports nothing.
 */
package ovh.simplyconnect.gateway.data.device

data class BatterySnapshot(
    val level: Int?,
    val charging: Boolean?,
    val powerSource: String?,
    val temperatureC: Double?,
)
