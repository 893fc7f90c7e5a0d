/*
 * Serializable payload describing one phone subscription: its identity, SIM slot, capability names
 * and optional MMS size limits.
 */
package ovh.simplyconnect.gateway.data.api

import kotlinx.serialization.Serializable

/**
 * The three MMS limits default to null, so both constructor calls and decoded input may omit them.
 */
@Serializable
data class SubscriptionRequest(
    val subscriptionId:     String,
    val displayName:        String,
    val phoneNumber:        String,
    val slotIndex:          Int,
    val capabilities:       Set<String>,
    val mmsMaxBytes:        Int? = null,
    val mmsMaxImageWidth:   Int? = null,
    val mmsMaxImageHeight:  Int? = null,
)
