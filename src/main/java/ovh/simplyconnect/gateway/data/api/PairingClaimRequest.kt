/*
 * Serializable request carrying a code, the device's name, manufacturer, model and serial, the app
 * version, and a list of subscription requests.
 */
package ovh.simplyconnect.gateway.data.api

import kotlinx.serialization.Serializable

@Serializable
data class PairingClaimRequest(
    val code: String,
    val deviceName: String,
    val manufacturer: String,
    val model: String,
    val deviceSerial: String,
    val appVersion: String,
    val subscriptions: List<SubscriptionRequest>,
)
