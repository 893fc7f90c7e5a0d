/*
 * Device and app identity, filled by DeviceMetadataProvider.metadata().
 */
package ovh.simplyconnect.gateway.data.device

data class DeviceMetadata(
    val name: String,
    val manufacturer: String,
    val model: String,
    val installationId: String,
    val appVersion: String,
)
