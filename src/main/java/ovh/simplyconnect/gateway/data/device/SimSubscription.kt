/*
 * Holds one active SIM's identity, suggested number and carrier MMS limits; null limits mean
 * unusable.
 */
package ovh.simplyconnect.gateway.data.device

data class SimSubscription(
    val subscriptionId: Int,
    val slotIndex: Int,
    val displayName: String,
    val suggestedPhoneNumber: String,
    val mmsEnabled: Boolean,
    val mmsMaxBytes: Int?,
    val mmsMaxImageWidth: Int?,
    val mmsMaxImageHeight: Int?,
)
