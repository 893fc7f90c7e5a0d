package ovh.simplyconnect.gateway.ui.main

import ovh.simplyconnect.gateway.data.device.SimSubscription
import ovh.simplyconnect.gateway.data.identity.StoredEndpoint

/**
 * Matches by subscription id first, then by slot index; returns an empty string when neither
 * matches.
 */
internal fun storedPhoneNumber(
    subscription: SimSubscription,
    endpoints: List<StoredEndpoint>,
): String =
    endpoints.firstOrNull { it.subscriptionId == subscription.subscriptionId.toString() }?.phoneNumber
        ?: endpoints.firstOrNull {
            // The null check keeps endpoints with no slot from matching on slot index.
            it.slotIndex != null && it.slotIndex == subscription.slotIndex
        }?.phoneNumber
        ?: ""
