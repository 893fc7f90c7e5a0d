/*
 * Turns incoming SMS broadcasts into stored InboundMessageEntity rows and asks for an immediate
 * sync to upload them. onReceive reads the sender, body, timestamp and subscription on the main
 * thread. It then uses goAsync so the store lookup and database insert can finish on an IO
 * coroutine. A message is stored only when SecureGatewayStore returns an endpoint for its
 * subscription.
 */
package ovh.simplyconnect.gateway.sms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import android.telephony.SubscriptionManager
import dagger.hilt.android.AndroidEntryPoint
import java.security.MessageDigest
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ovh.simplyconnect.gateway.data.identity.SecureGatewayStore
import ovh.simplyconnect.gateway.data.local.InboundMessageDao
import ovh.simplyconnect.gateway.data.local.InboundMessageEntity
import ovh.simplyconnect.gateway.sync.GatewayWorkScheduler

/**
 * Stores each incoming SMS for upload. The external id is derived from the message itself, so the
 * same SMS delivered as both SMS_DELIVER and SMS_RECEIVED is stored once.
 */
@AndroidEntryPoint(BroadcastReceiver::class)
class SmsInboundReceiver : Hilt_SmsInboundReceiver() {
    @Inject lateinit var store: SecureGatewayStore
    @Inject lateinit var inbound: InboundMessageDao
    @Inject lateinit var workScheduler: GatewayWorkScheduler

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        // Any other action, or a broadcast with no message parts, returns before anything is
        // stored.
        if (intent.action != Telephony.Sms.Intents.SMS_DELIVER_ACTION &&
            intent.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION
        ) return
        // The parts of one long message arrive together and are joined in order.
        val messages = Telephony.Sms.Intents.getMessagesFromIntent(intent).orEmpty().filterNotNull()
        val first = messages.firstOrNull() ?: return
        val sender = first.displayOriginatingAddress.orEmpty()
        val body = messages.joinToString("") { it.displayMessageBody.orEmpty() }
        val receivedAt = Instant.ofEpochMilli(first.timestampMillis)
        // Falls back to -1 when the broadcast carries no subscription extra, and that value is
        // still looked up, as the string -1.
        val subscriptionId = intent.getIntExtra(SubscriptionManager.EXTRA_SUBSCRIPTION_INDEX, -1)
        // Keeps the broadcast alive after onReceive returns. The finally block calls finish
        // exactly once, even on the early return for a missing endpoint or a failed insert.
        val pending = goAsync()
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                // Messages on a subscription with no configured endpoint are dropped.
                val endpoint = store.endpointForSubscription(subscriptionId.toString()) ?: return@launch
                // The external id hashes subscription, sender, timestamp and joined body,
                // separated by |. Two broadcasts of the same message therefore give the same id,
                // while a different timestamp gives a different one.
                inbound.insert(
                    InboundMessageEntity(
                        externalId = digest("$subscriptionId|$sender|$receivedAt|$body"),
                        endpointId = endpoint.id,
                        sender = sender,
                        body = body,
                        channel = "SMS",
                        receivedAt = receivedAt.toString(),
                    ),
                )
                workScheduler.enqueueImmediateSync()
            } finally {
                pending.finish()
            }
        }
    }

    /**
     * Lowercase hex of the 32-byte digest, always 64 characters; %02x turns a negative byte into
     * its two-digit unsigned form.
     */
    private fun digest(value: String): String =
        MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
