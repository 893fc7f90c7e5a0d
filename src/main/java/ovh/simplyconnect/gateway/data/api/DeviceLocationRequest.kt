package ovh.simplyconnect.gateway.data.api

import kotlinx.serialization.Serializable

/**
 * Corps de requête décrivant la position d'un appareil.
 */
@Serializable
data class DeviceLocationRequest(
    val latitude: Double,
    val longitude: Double,
    val accuracyM: Double,
    val observedAt: String,
)
