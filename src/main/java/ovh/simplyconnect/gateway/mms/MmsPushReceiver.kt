/*
 * Handles MMS WAP push deliveries by parsing the notification PDU, recording it in the MMS
 * provider, and asking the platform SmsManager to download the message into a cache file shared
 * through FileProvider. The work runs on one shared background thread while goAsync keeps the
 * broadcast open, and finish runs on every outcome. The content location is settled first, because
 * the duplicate lookup, the persisted row and the PendingIntent request code all derive from it.
 * The result comes back as a broadcast to MmsReceivedReceiver carrying the file path, location,
 * notification URI and subscription id.
 */
package ovh.simplyconnect.gateway.mms

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Telephony
import android.telephony.SmsManager
import android.util.Log
import androidx.core.content.FileProvider
import com.google.android.mms.pdu_alt.NotificationInd
import com.google.android.mms.pdu_alt.PduHeaders
import com.google.android.mms.pdu_alt.PduParser
import com.google.android.mms.pdu_alt.PduPersister
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors

class MmsPushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Anything other than a deliver broadcast with the MMS MIME type is ignored and returns
        // without starting async work.
        if (
            intent.action != Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION ||
            intent.type != MMS_MIME_TYPE
        ) {
            return
        }
        // The pending result must be finished exactly once, so the finally block below covers
        // success and every exception.
        val pending = goAsync()
        // Pushes run one at a time on the single thread, so one push's lookup and persist never
        // interleave with another's.
        executor.execute {
            try {
                startDownload(context.applicationContext, intent)
            } catch (error: Exception) {
                // The missing-data and unsupported-PDU exceptions, and the persister's checked
                // MmsException, end the work with a log entry.
                Log.e(TAG, "Unable to start incoming MMS download", error)
            } finally {
                pending.finish()
            }
        }
    }

    private fun startDownload(context: Context, intent: Intent) {
        val pushData = intent.getByteArrayExtra(EXTRA_PUSH_DATA)
            ?: throw IllegalStateException("Missing MMS push data")
        // A null parse result or any PDU type other than a notification indication ends here with
        // an exception.
        val notification = PduParser(pushData).parse() as? NotificationInd
            ?: throw IllegalStateException("Unsupported MMS push PDU")
        val subscriptionId = subscriptionId(intent)
        val smsManager = smsManager(context, subscriptionId)
        // This may rewrite the notification's content location, and that must happen before
        // persisting so the stored row matches later lookups.
        val contentLocation = contentLocation(notification, smsManager)
        // A row already stored for the same location is reused, so a repeated push does not add a
        // duplicate notification.
        val notificationUri =
            existingNotification(context, contentLocation)
                ?: persistNotification(context, notification, subscriptionId)
        // The random name keeps repeated downloads from overwriting one another's files.
        val targetFile = File(context.cacheDir, "mms-pdu/download-${UUID.randomUUID()}.dat")
        targetFile.parentFile?.mkdirs()
        // getUriForFile throws IllegalArgumentException if no provider with this authority covers
        // the cache path, and the catch in onReceive logs it.
        val targetUri =
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.mms-files",
                targetFile,
            )
        val callback =
            downloadCallback(
                context =
                    context,
                contentLocation =
                    contentLocation,
                notificationUri =
                    notificationUri,
                subscriptionId =
                    subscriptionId,
                targetFile =
                    targetFile,
            )
        context.grantUriPermission(
            context.packageName,
            targetUri,
            Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
        )
        // The empty Bundle passes no config overrides, and the platform reports completion by
        // sending the callback PendingIntent.
        smsManager.downloadMultimediaMessage(
            context,
            contentLocation,
            targetUri,
            Bundle(),
            callback,
        )
        Log.i(TAG, "Started incoming MMS download for subscription $subscriptionId")
    }

    /**
     * Rows are sorted newest first, so the newest matching notification wins; a null cursor or no
     * match gives null.
     */
    private fun existingNotification(context: Context, contentLocation: String): Uri? {
        context.contentResolver.query(
            Telephony.Mms.CONTENT_URI,
            arrayOf(Telephony.BaseMmsColumns._ID),
            "${Telephony.BaseMmsColumns.MESSAGE_TYPE}=? AND " +
                "${Telephony.BaseMmsColumns.CONTENT_LOCATION}=?",
            arrayOf(MMS_NOTIFICATION_IND.toString(), contentLocation),
            "${Telephony.BaseMmsColumns.DATE} DESC",
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                return Uri.withAppendedPath(
                    Telephony.Mms.CONTENT_URI,
                    cursor.getLong(0).toString(),
                )
            }
        }
        return null
    }

    /**
     * The notification is written to the inbox without a thread id, and the new row's URI is
     * returned; a failure throws MmsException.
     */
    private fun persistNotification(
        context: Context,
        notification: NotificationInd,
        subscriptionId: Int,
    ): Uri = PduPersister.getPduPersister(context).persist(
            /* pdu = */ notification,
            /* uri = */ Telephony.Mms.Inbox.CONTENT_URI,
            /* createThreadId = */ false,
            /* groupMmsEnabled = */ true,
            /* preOpenedFiles = */ null,
            /* subId = */ subscriptionId,
        )

    private fun downloadCallback(
        context: Context,
        contentLocation: String,
        notificationUri: Uri,
        subscriptionId: Int,
        targetFile: File,
    ): PendingIntent {
        val callback =
            Intent(
                /* packageContext = */ context,
                /* cls = */ MmsReceivedReceiver::class.java,
            )
                .setAction(MMS_RECEIVED_ACTION)
                .putExtra(
                    /* name = */ EXTRA_FILE_PATH,
                    /* value = */ targetFile.absolutePath,
                )
                .putExtra(
                    /* name = */ EXTRA_LOCATION_URL,
                    /* value = */ contentLocation,
                )
                .putExtra(
                    /* name = */ EXTRA_TRIGGER_PUSH,
                    /* value = */ true,
                )
                .putExtra(
                    /* name = */ EXTRA_NOTIFICATION_URI,
                    /* value = */ notificationUri,
                )
                .putExtra(
                    /* name = */ EXTRA_SUBSCRIPTION_ID,
                    /* value = */ subscriptionId,
                )
        // The same location always gives the same request code, so FLAG_UPDATE_CURRENT replaces
        // the older extras, such as the file path. FLAG_MUTABLE lets the sender add result extras.
        return PendingIntent.getBroadcast(
            /* context = */ context,
            /* requestCode = */ stableRequestCode(
                contentLocation,
            ),
            /* intent = */ callback,
            /* flags = */ PendingIntent.FLAG_MUTABLE or
                PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    private fun contentLocation(notification: NotificationInd, smsManager: SmsManager): String {
        // ISO-8859-1 maps each byte to one char, so the conversion back below restores the bytes
        // exactly. A missing location throws IllegalArgumentException.
        val base = String(requireNotNull(notification.contentLocation), Charsets.ISO_8859_1)
        val appendTransactionId =
            runCatching {
                smsManager.carrierConfigValues.getBoolean(CARRIER_CONFIG_APPEND_TRANSACTION_ID)
            }.getOrDefault(false)
        val transactionId =
            notification.transactionId?.let {
                String(it, Charsets.ISO_8859_1)
            }
        val location = appendTransactionIdIfRequired(base, transactionId, appendTransactionId)
        // The PDU is changed only when a transaction id was actually appended.
        if (location != base) {
            notification.contentLocation = location.toByteArray(Charsets.ISO_8859_1)
        }
        return location
    }

    /**
     * The first non-negative value among the three extras wins, checked in order; if none is set,
     * the default SMS subscription is used.
     */
    private fun subscriptionId(intent: Intent): Int = sequenceOf(
        intent.getIntExtra(EXTRA_LEGACY_SUBSCRIPTION_ID, -1),
        intent.getIntExtra(
            /* name = */ "android.telephony.extra.SUBSCRIPTION_INDEX",
            /* defaultValue = */ -1,
        ),
        intent.getIntExtra(EXTRA_SUBSCRIPTION_ID, -1),
    ).firstOrNull { it >= 0 } ?: SmsManager.getDefaultSmsSubscriptionId()

    private fun smsManager(context: Context, subscriptionId: Int): SmsManager =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.getSystemService(SmsManager::class.java)
                .createForSubscriptionId(subscriptionId)
        } else {
            // Before Android S, the static per-subscription factory is used instead of the system
            // service.
            @Suppress("DEPRECATION")
            SmsManager.getSmsManagerForSubscriptionId(subscriptionId)
        }

    companion object {
        private const val TAG = "MmsPushReceiver"
        private const val MMS_MIME_TYPE = "application/vnd.wap.mms-message"
        /**
         * This value is compared as a string in the provider query.
         */
        private const val MMS_NOTIFICATION_IND = PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND
        private const val MMS_RECEIVED_ACTION = "com.klinker.android.messaging.MMS_RECEIVED"
        private const val EXTRA_PUSH_DATA = "data"
        private const val EXTRA_LEGACY_SUBSCRIPTION_ID = "subscription"
        private const val EXTRA_SUBSCRIPTION_ID = "subscription_id"
        private const val EXTRA_FILE_PATH = "file_path"
        private const val EXTRA_LOCATION_URL = "location_url"
        private const val EXTRA_TRIGGER_PUSH = "trigger_push"
        private const val EXTRA_NOTIFICATION_URI = "notification_ind_uri"
        private const val CARRIER_CONFIG_APPEND_TRANSACTION_ID = "enabledTransID"
        /**
         * The executor lives in the companion, so every receiver instance shares the same thread.
         */
        private val executor = Executors.newSingleThreadExecutor()

        /**
         * The id is appended only when all three conditions hold. For example, "x?id=" with
         * transaction id "T1" and enabled true gives "x?id=T1", while "x?id=5" stays unchanged.
         */
        internal fun appendTransactionIdIfRequired(
            contentLocation: String,
            transactionId: String?,
            enabled: Boolean,
        ): String =
            if (enabled &&
                contentLocation.endsWith('=') &&
                !transactionId.isNullOrEmpty()
            ) {
                contentLocation + transactionId
            } else {
                contentLocation
            }

        /**
         * nameUUIDFromBytes is deterministic, so the code stays stable across process restarts;
         * hashCode folds it to an Int, and distinct locations can rarely collide.
         */
        internal fun stableRequestCode(contentLocation: String): Int =
            UUID.nameUUIDFromBytes(contentLocation.toByteArray(Charsets.UTF_8)).hashCode()
    }
}
