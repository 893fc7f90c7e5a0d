/*
 * Lists the device's active SIM subscriptions as SimSubscription values, and returns an empty list
 * until READ_PHONE_STATE is granted. For each subscription it picks a display name, reads a phone
 * number by a route that depends on API level and permission, and pulls MMS settings from that
 * subscription's carrier config. MMS is marked enabled only when the default SMS role is held and
 * the carrier enables MMS. Size and image limits below fixed minimums become null.
 */
package ovh.simplyconnect.gateway.data.device

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.CarrierConfigManager
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SubscriptionProvider @Inject constructor(
    @ApplicationContext private val context: Context,
    private val smsRole: DefaultSmsRoleProvider,
) {
    fun activeSubscriptions(): List<SimSubscription> {
        val hasReadState = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_PHONE_STATE,
        ) == PackageManager.PERMISSION_GRANTED
        if (!hasReadState) return emptyList()

        val manager = context.getSystemService(SubscriptionManager::class.java)
        val carrierManager = context.getSystemService(CarrierConfigManager::class.java)
        // A null subscription list becomes empty, and a null carrier config gives false or null
        // fields. A blank or missing display name falls back to the 1-based slot, so slot 0
        // becomes "SIM 1".
        return manager.activeSubscriptionInfoList.orEmpty().map { subscription ->
            SimSubscription(
                subscriptionId = subscription.subscriptionId,
                slotIndex = subscription.simSlotIndex,
                displayName = subscription.displayName?.toString()
                    ?.takeIf { it.isNotBlank() }
                    ?: "SIM ${subscription.simSlotIndex + 1}",
                suggestedPhoneNumber = suggestedPhoneNumber(
                    manager = manager,
                    subscription = subscription,
                ),
                mmsEnabled = smsRole.isHeld() &&
                    carrierManager.getConfigForSubId(subscription.subscriptionId)
                        ?.getBoolean(CarrierConfigManager.KEY_MMS_MMS_ENABLED_BOOL, false)
                        ?: false,
                mmsMaxBytes = carrierManager.getConfigForSubId(subscription.subscriptionId)
                    ?.getInt(CarrierConfigManager.KEY_MMS_MAX_MESSAGE_SIZE_INT)
                    ?.takeIf { it >= MIN_MMS_BYTES },
                mmsMaxImageWidth = carrierManager.getConfigForSubId(subscription.subscriptionId)
                    ?.getInt(CarrierConfigManager.KEY_MMS_MAX_IMAGE_WIDTH_INT)
                    ?.takeIf { it >= MIN_MMS_DIMENSION },
                mmsMaxImageHeight = carrierManager.getConfigForSubId(subscription.subscriptionId)
                    ?.getInt(CarrierConfigManager.KEY_MMS_MAX_IMAGE_HEIGHT_INT)
                    ?.takeIf { it >= MIN_MMS_DIMENSION },
            )
        }
    }

    private fun suggestedPhoneNumber(
        manager: SubscriptionManager,
        subscription: SubscriptionInfo,
    ): String {
        // getPhoneNumber is used only on API 33 and up with READ_PHONE_NUMBERS granted.
        val canReadNumber = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_NUMBERS,
            ) == PackageManager.PERMISSION_GRANTED
        return if (canReadNumber) {
            // Any exception from the lookup yields an empty string instead of failing the whole
            // listing.
            runCatching { manager.getPhoneNumber(subscription.subscriptionId) }
                .getOrElse { "" }
        } else {
            // Otherwise the older SubscriptionInfo number is read, empty when null.
            subscription.number.orEmpty()
        }
    }

    private companion object {
        /**
         * Floor for the carrier size limit: a 50000-byte value is below 65536, so mmsMaxBytes
         * becomes null.
         */
        const val MIN_MMS_BYTES = 64 * 1024
        /**
         * Floor for the image width and height limits: a width of 240 is below 320 and becomes
         * null.
         */
        const val MIN_MMS_DIMENSION = 320
    }
}
