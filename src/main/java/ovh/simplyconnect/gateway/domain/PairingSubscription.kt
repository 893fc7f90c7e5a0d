/*
 * Holds a SIM subscription together with a phone number, compared by both values.
 */
package ovh.simplyconnect.gateway.domain

import ovh.simplyconnect.gateway.data.device.SimSubscription

data class PairingSubscription(
    val subscription: SimSubscription,
    val phoneNumber: String,
)
