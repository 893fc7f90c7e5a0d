package ovh.simplyconnect.gateway.data.device

/**
 * observedAt is kept as a string and copied as-is into the sample's locationObservedAt.
 */
data class LocationSnapshot(
    val latitude: Double,
    val longitude: Double,
    val accuracyM: Double,
    val observedAt: String,
)
