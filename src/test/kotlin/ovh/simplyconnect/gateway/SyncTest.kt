/*
 * Runs the gateway's sync against the server object and checks each path from queued work to the
 * phone's radio and back. Each test pairs one SIM with paired(1), queues work on the server, calls
 * sync(), and then reads what Robolectric's SmsManager shadow or the shadowed TelephonyManager
 * received. Radio results are played back by firing the recorded sent PendingIntents. The app
 * handles those later, so the tests wait with eventually for the stored command to reach TERMINAL,
 * then sync again to upload its events.
 */
package ovh.simplyconnect.gateway

import android.app.Activity
import android.os.Handler
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import androidx.work.ListenableWorker
import com.google.android.mms.pdu_alt.PduParser
import com.google.android.mms.pdu_alt.SendReq
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowTelephonyManager
import ovh.simplyconnect.gateway.data.local.CommandState
import ovh.simplyconnect.gateway.stubs.string

class SyncTest : GatewayAppTest() {
    private fun smsManager(subscriptionId: Int) = app.getSystemService(SmsManager::class.java)!!.createForSubscriptionId(subscriptionId)

    private fun state(commandId: String) = runBlocking { deps.database().commandDao().find(commandId) }!!.state

    @Test
    fun queuedSmsIsSentInPartsAndEndsSent() {
        paired(1)
        // The 31-character sentence repeated 8 times gives 248 characters, more than one SMS
        // holds, so the send must be split into parts.
        val body = "Your appointment is confirmed. ".repeat(8)
        val commandId = server.queueCommand("endpoint-1", "1", "+33611111111", body)

        assertEquals(ListenableWorker.Result.success(), sync())

        assertEquals(listOf(commandId), server.acknowledgements)
        val sent = shadowOf(smsManager(1)).lastSentMultipartTextMessageParams
        assertEquals("+33611111111", sent.destinationAddress)
        assertTrue(sent.parts.size > 1)
        assertEquals(body, sent.parts.joinToString(""))
        // The command is acknowledged and handed to the radio, but it stays SENDING until the sent
        // intents report back.
        assertEquals(CommandState.SENDING, state(commandId))

        sent.sentIntents.forEach { it.send(app, Activity.RESULT_OK, null) }
        eventually { state(commandId) == CommandState.TERMINAL }
        sync()
        val types = server.events.filter { it.string("commandId") == commandId }.map { it.string("type") }
        // Part events may arrive in any order, so types are ranked ACCEPTED, SEGMENT_SENT, SENT
        // before comparing; with n parts the expected list is ACCEPTED, then n SEGMENT_SENT, then
        // SENT.
        assertEquals(listOf("ACCEPTED") + List(sent.parts.size) { "SEGMENT_SENT" } + "SENT", types.sortedBy { listOf("ACCEPTED", "SEGMENT_SENT", "SENT").indexOf(it) })
    }

    @Test
    fun failedPartEndsTheCommandFailed() {
        paired(1)
        val commandId = server.queueCommand("endpoint-1", "1", "+33611111111", "Short")
        sync()

        val sent = shadowOf(smsManager(1)).lastSentMultipartTextMessageParams
        // A short body goes as one part, so a single failing part decides the whole command.
        sent.sentIntents.single().send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null)
        eventually { state(commandId) == CommandState.TERMINAL }
        sync()
        val failed = server.events.single { it.string("type") == "FAILED" }
        // RESULT_ERROR_GENERIC_FAILURE is 1, so the expected code is ANDROID_RESULT_1.
        assertEquals("ANDROID_RESULT_${SmsManager.RESULT_ERROR_GENERIC_FAILURE}", failed.string("errorCode"))
    }

    @Test
    fun queuedMmsIsDownloadedComposedAndEndedByItsStatus() {
        paired(1)
        // Byte i is i*7 truncated to a byte, so a reordered, cut or padded copy fails the
        // comparisons below.
        val image = ByteArray(2048) { (it * 7).toByte() }
        val commandId = server.queueCommand("endpoint-1", "1", "+33622222222", "Photo", channel = "MMS", attachments = listOf(image))

        sync()

        val attachment = runBlocking { deps.database().commandDao().attachments(commandId) }.single()
        assertArrayEquals(image, java.io.File(attachment.localPath).readBytes())
        val mms = shadowOf(smsManager(1)).lastSentMultimediaMessageParams
        assertEquals("ovh.simplyconnect.gateway.mms-files", mms.contentUri.authority)
        // The app writes the composed PDU to the cache before sending; parsing it back checks the
        // recipient, the text as part 0 and the image as part 1.
        val pduFile = java.io.File(app.cacheDir, "mms-pdu/$commandId.pdu")
        val request = PduParser(pduFile.readBytes()).parse() as SendReq
        assertEquals("+33622222222", request.to.single().string)
        assertEquals("Photo", String(request.body.getPart(0).data))
        assertArrayEquals(image, request.body.getPart(1).data)

        mms.sentIntent!!.send(app, Activity.RESULT_OK, null)
        eventually { state(commandId) == CommandState.TERMINAL }
        assertTrue(!pduFile.exists())
        assertEquals(listOf(commandId), server.acknowledgements)
    }

    @Test
    fun serverErrorMakesTheWorkerRetry() {
        paired(1)
        server.outage = 503
        // A 503 on every call ends the work as retry rather than failure, so WorkManager runs it
        // again later.
        assertEquals(ListenableWorker.Result.retry(), sync())
    }

    @Test
    fun oldCredentialIsRotatedAndTelemetryUploaded() {
        // A credential last rotated 31 days ago is expected to count as old enough for sync to
        // rotate it.
        paired(1, rotatedAt = Instant.now().minus(Duration.ofDays(31)))
        val oldToken = runBlocking { deps.store().identity() }!!.token

        sync()

        assertEquals(listOf(oldToken), server.rotations)
        val newToken = runBlocking { deps.store().identity() }!!.token
        assertNotEquals(oldToken, newToken)
        // The heartbeat already carries the new token, so within one sync the rotation comes
        // before the heartbeat.
        assertEquals(listOf(newToken), server.heartbeatTokens)
        assertEquals(1, server.telemetry.size)
    }

    @Test
    @Config(shadows = [AnsweringTelephonyManager::class])
    fun ussdResultReachesTheServer() {
        paired(1)
        val requestId = server.queueUssd("endpoint-1", "*100#")
        // Pairing never created endpoint-9, so this request is answered as UNKNOWN_ENDPOINT and,
        // as checked below, is never acknowledged.
        server.queueUssd("endpoint-9", "*101#")

        sync()

        assertEquals(listOf(requestId), server.ussdAcknowledgements)
        val (answered, unknown) = server.ussdResults.partition { it.string("status") == "SUCCEEDED" }
        assertEquals("Answer to *100#", answered.single().string("response"))
        assertEquals("UNKNOWN_ENDPOINT", unknown.single().string("errorCode"))
    }

    /** Answers USSD requests as a network would, since no modem runs here. */
    @Implements(TelephonyManager::class)
    class AnsweringTelephonyManager : ShadowTelephonyManager() {
        /**
         * Robolectric injects here the TelephonyManager being shadowed, and the callback receives
         * it as its first argument.
         */
        @RealObject private lateinit var telephony: TelephonyManager

        @Implementation
        protected fun sendUssdRequest(request: String, callback: TelephonyManager.UssdResponseCallback, handler: Handler) {
            // Posting to the handler delivers the answer later on the handler's thread, as a
            // network reply would, instead of inside the request call.
            handler.post { callback.onReceiveUssdResponse(telephony, request, "Answer to $request") }
        }
    }
}
