package ovh.simplyconnect.gateway

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.Telephony
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import com.google.android.mms.MmsException
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import ovh.simplyconnect.gateway.mms.MmsPushReceiver
import ovh.simplyconnect.gateway.mms.MmsReceivedReceiver
import ovh.simplyconnect.gateway.stubs.string

class InboundTest : GatewayAppTest() {
    /**
     * A getter rather than a stored value, so each use fetches the DAO from the current test's
     * app.
     */
    private val inbound get() = deps.database().inboundDao()

    // Lets a receiver that stores nothing finish its work off the main thread.
    private fun settle() {
        // The sleep gives background work time to post its results, and idling the main looper
        // then runs whatever it posted.
        Thread.sleep(500)
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * The subscription id travels in EXTRA_SUBSCRIPTION_INDEX. The default action is
     * SMS_DELIVER_ACTION, and callers can pass another action.
     */
    private fun deliverSms(subscriptionId: Int, action: String = Telephony.Sms.Intents.SMS_DELIVER_ACTION) {
        // An SMS-DELIVER PDU from +33612345678 saying "Hello", as the modem hands it over.
        val pdu = "00040B913316325476F8000042211291000000" + "05C8329BFD06"
        app.sendBroadcast(
            Intent(action)
                .setPackage(app.packageName)
                .putExtra("pdus", arrayOf(pdu.chunked(2).map { it.toInt(16).toByte() }.toByteArray()))
                .putExtra("format", "3gpp")
                .putExtra(SubscriptionManager.EXTRA_SUBSCRIPTION_INDEX, subscriptionId),
        )
    }

    @Test
    fun smsIsStoredOnceAndUploaded() {
        paired(1, 2)
        deliverSms(1)
        eventually { runBlocking { inbound.pending(10) }.isNotEmpty() }
        // The same PDU arrives again under SMS_RECEIVED_ACTION. A single pending row afterwards
        // shows that the second copy was not stored.
        deliverSms(1, Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
        settle()
        assertEquals(1, runBlocking { inbound.pending(10) }.size)

        // After the sync, the server holds exactly one message and nothing is pending, which shows
        // that a successful upload clears the row from pending.
        sync()

        val message = server.inbound.single()
        assertEquals("+33612345678", message.string("from"))
        assertEquals("Hello", message.string("body"))
        // Subscription 1 maps to endpoint-1 because paired names each endpoint after its
        // subscription id.
        assertEquals("endpoint-1", message.string("endpointId"))
        assertTrue(runBlocking { inbound.pending(10) }.isEmpty())
    }

    @Test
    fun smsOnASimWithoutEndpointIsDropped() {
        paired(1, 2)
        // Subscription 3 has no endpoint among the paired ids 1 and 2, so nothing may be stored.
        // settle is used here because there is no row to poll for.
        deliverSms(3)
        settle()
        assertTrue(runBlocking { inbound.pending(10) }.isEmpty())
    }

    @Test
    fun mmsIsStoredWithItsImageAndUploadedAsMultipart() {
        paired(1)
        // The bytes count 0, 1, 2 and so on, wrapping at 256, so a truncated or reordered upload
        // fails assertArrayEquals.
        val image = ByteArray(512) { it.toByte() }
        // This registers the provider under the mms authority and keeps the returned instance, so
        // the test can set the bytes that openFile serves.
        Robolectric.setupContentProvider(PhoneMmsProvider::class.java, "mms").image = image

        // The row is read right after this call, so onMessageReceived is expected to have stored
        // it before returning.
        MmsReceivedReceiver().onMessageReceived(app, Uri.parse("content://mms/5"))
        val stored = runBlocking { inbound.pending(10) }.single()
        assertEquals("Meet at noon", stored.body)
        val file = File(runBlocking { inbound.attachments(stored.externalId) }.single().localPath)

        sync()

        val upload = server.inboundMms.single()
        assertEquals("+33698765432", upload.metadata.string("from"))
        assertEquals("Meet at noon", upload.metadata.string("body"))
        assertArrayEquals(image, upload.files.single())
        // The local image copy is deleted once the upload succeeds.
        assertFalse(file.exists())
    }

    /** An m-notification-ind for [location], pushed to the receiver that the manifest resolves. */
    private fun pushMmsNotification(location: String) {
        // Type, transaction id, version, class, size, expiry, location.
        val push = byteArrayOf(0x8C.toByte(), 0x82.toByte(), 0x98.toByte()) + "tx1".toByteArray() + 0 +
            byteArrayOf(0x8D.toByte(), 0x92.toByte(), 0x8A.toByte(), 0x80.toByte(), 0x8E.toByte(), 0x01, 0x10) +
            byteArrayOf(0x88.toByte(), 0x04, 0x81.toByte(), 0x02, 0x1C, 0x20, 0x83.toByte()) + location.toByteArray() + 0

        val intent = Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION)
            .setPackage(app.packageName)
            .setType("application/vnd.wap.mms-message")
            .putExtra("data", push)
            .putExtra("subscription", 1)
        // Resolving through the package manager checks that the manifest routes this intent to
        // MmsPushReceiver and to no other receiver.
        val receiver = app.packageManager.queryBroadcastReceivers(intent, 0).single().activityInfo
        assertEquals(MmsPushReceiver::class.java.name, receiver.name)
        // Robolectric matches no MIME type for manifest receivers, so the push goes to the one resolved.
        app.sendBroadcast(intent.setClassName(app, receiver.name))
    }

    @Test
    fun wapPushStartsTheDownloadWithACallbackToTheReceiver() {
        paired(1)
        Robolectric.setupContentProvider(PhoneMmsProvider::class.java, "mms")
        val location = "http://localhost/mms/1"
        pushMmsNotification(location)

        // The shadow SmsManager for subscription 1 records the last download request. Polling it
        // waits for the receiver's background work to finish.
        val sms = shadowOf(app.getSystemService(SmsManager::class.java)!!.createForSubscriptionId(1))
        eventually { sms.lastDownloadedMultimediaMessageParams != null }
        val download = sms.lastDownloadedMultimediaMessageParams
        assertEquals(location, download.locationUrl)
        // The download's callback must target MmsReceivedReceiver, which then handles the
        // downloaded message as in the test above.
        assertEquals(MmsReceivedReceiver::class.java.name, shadowOf(download.downloadedIntent).savedIntent.component!!.className)
    }

    @Test
    fun wapPushWhoseNotificationCannotBeStoredEndsWithALogEntry() {
        paired(1)
        // With inserts refused, storing the notification fails, so no download should start.
        Robolectric.setupContentProvider(PhoneMmsProvider::class.java, "mms").refusesInserts = true
        pushMmsNotification("http://localhost/mms/2")

        // The persister's checked MmsException is caught on the receiver's thread, not left to crash the app.
        eventually { ShadowLog.getLogsForTag("MmsPushReceiver").any { it.throwable is MmsException } }
        // This check runs only after the log entry appears, so the receiver has already given up
        // when the test looks for a download request.
        assertNull(shadowOf(app.getSystemService(SmsManager::class.java)!!.createForSubscriptionId(1)).lastDownloadedMultimediaMessageParams)
    }

    /** The phone's MMS store (content://mms), which Robolectric lacks: one received message, number 5. */
    class PhoneMmsProvider : ContentProvider() {
        /**
         * Both fields are public vars so a test can set them on the instance that
         * setupContentProvider returns.
         */
        var image = ByteArray(0)
        var refusesInserts = false
        /**
         * Accepted inserts receive ids counting up from 100, so they never collide with message 5.
         */
        private var inserted = 100L

        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
            val cursor = MatrixCursor(projection)
            val path = uri.pathSegments
            when {
                // For message 5, every requested column returns 1 if it is named sub_id and one
                // fixed number otherwise, so any projection gets a full row.
                path == listOf("5") -> cursor.addRow(projection!!.map { if (it == "sub_id") 1 else 1_700_000_000L })
                // The address query answers only when its single selection argument is 137. Any
                // other argument gets an empty cursor.
                path == listOf("5", "addr") && args?.single() == "137" -> cursor.addRow(arrayOf("+33698765432"))
                // Each part row has four values, and MatrixCursor rejects rows whose length
                // differs from the projection, so the receiver's part query must request four
                // matching columns.
                path == listOf("part") && args?.single() == "5" -> {
                    cursor.addRow(arrayOf("11", "text/plain", null, "Meet at noon"))
                    cursor.addRow(arrayOf("12", "image/jpeg", "photo.jpg", null))
                }
            }
            // Any other URI gets an empty cursor with the requested columns.
            return cursor
        }

        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            // Each call writes a new temporary file holding the current image bytes, whatever part
            // the URI names.
            val file = File.createTempFile("part", ".jpg").apply { writeBytes(image) }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        }

        /**
         * Returning null is how the refusal reaches the app when it stores a notification.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = if (refusesInserts) null else ContentUris.withAppendedId(uri, inserted++)
        override fun getType(uri: Uri): String? = null
        /**
         * update and delete change nothing and report zero affected rows.
         */
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    }
}
