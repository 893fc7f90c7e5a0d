/*
 * Wraps the gateway server's HTTP endpoints: pairing, subscription sync, profile, heartbeat,
 * claiming and acknowledging commands and USSD requests, credential rotation, dispatch events,
 * inbound SMS and MMS upload, telemetry and attachment download. Most calls go through send, which
 * runs execute on the IO dispatcher and returns the body text; typed calls then decode that text
 * with the injected Json. Request bodies come from jsonBody, the multipart builder or the shared
 * empty body. checkHealth alone bypasses execute, so it sends no token and reports a non-2xx
 * answer as false instead of throwing.
 */
package ovh.simplyconnect.gateway.data.api

import java.io.File
import java.io.IOException
import java.net.URLConnection
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import ovh.simplyconnect.gateway.BuildConfig
import ovh.simplyconnect.gateway.data.identity.GatewayPairing

/**
 * The gateway server's REST API. Every call runs on the IO dispatcher and authenticates with the
 * gateway token as a bearer credential; an answer outside 2xx throws IOException carrying the
 * status, so a failed call never passes as success.
 */
@Singleton
class GatewayApiClient @Inject constructor(
    private val http: OkHttpClient,
    private val json: Json,
) {
    // The JVM system property points every run at another server, such as a local stand-in.
    private val baseUrl: HttpUrl = (System.getProperty(API_URL_PROPERTY) ?: BuildConfig.API_BASE_URL).toHttpUrl()

    /**
     * Sent with a null token, so no Authorization header is added before a credential exists.
     */
    suspend fun claim(request: PairingClaimRequest): PairingClaimResponse =
        json.decodeFromString(send(null, "POST", "v1/gateway/pairing/claim", jsonBody(request)))

    suspend fun synchronizeSubscriptions(token: String, subscriptions: List<SubscriptionRequest>): List<EndpointResponse> =
        json.decodeFromString(send(token, "PUT", "v1/gateway/subscriptions", jsonBody(subscriptions)))

    suspend fun profile(token: String): GatewayPairing =
        json.decodeFromString(send(token, "GET", "v1/gateway/profile"))

    suspend fun unpair(token: String) {
        send(token, "DELETE", "v1/gateway")
    }

    suspend fun heartbeat(token: String, request: HeartbeatRequest) {
        send(token, "POST", "v1/gateway/heartbeat", jsonBody(request))
    }

    /**
     * The limit travels as a query string inside the relative path, and resolve keeps it. A limit
     * of 10, for example, requests v1/gateway/commands/claim?limit=10 under the base URL.
     */
    suspend fun claimCommands(token: String, limit: Int): List<DeviceCommandResponse> =
        json.decodeFromString(send(token, "POST", "v1/gateway/commands/claim?limit=$limit", EMPTY))

    suspend fun acknowledge(token: String, commandId: String) {
        send(token, "POST", "v1/gateway/commands/$commandId/ack", EMPTY)
    }

    /**
     * Streams the attachment into target; the caller verifies its size and checksum.
     */
    suspend fun downloadAttachment(token: String, downloadPath: String, target: File) = withContext(Dispatchers.IO) {
        // Creates any missing parent directories first; an existing file at target is truncated
        // and overwritten by outputStream.
        target.parentFile?.mkdirs()
        // A leading slash is stripped so the path resolves under the base URL's path instead of
        // the host root. A non-2xx answer throws from execute before the file is opened.
        execute(token, "GET", downloadPath.removePrefix("/"), null).use { response ->
            response.body!!.byteStream().use { input -> target.outputStream().use { input.copyTo(it) } }
        }
    }

    suspend fun claimUssd(token: String): List<UssdCommandResponse> =
        json.decodeFromString(send(token, "POST", "v1/gateway/ussd/claim", EMPTY))

    suspend fun acknowledgeUssd(token: String, requestId: String) {
        send(token, "POST", "v1/gateway/ussd/$requestId/ack", EMPTY)
    }

    suspend fun completeUssd(token: String, requestId: String, request: UssdResultRequest) {
        send(token, "POST", "v1/gateway/ussd/$requestId/result", jsonBody(request))
    }

    suspend fun rotateCredential(token: String): RotatedCredentialResponse =
        json.decodeFromString(send(token, "POST", "v1/gateway/credentials/rotate", EMPTY))

    suspend fun event(token: String, commandId: String, request: DispatchEventRequest) {
        send(token, "POST", "v1/gateway/commands/$commandId/events", jsonBody(request))
    }

    suspend fun inbound(token: String, request: InboundMessageRequest): InboundResult =
        json.decodeFromString(send(token, "POST", "v1/gateway/inbound", jsonBody(request)))

    /**
     * One multipart request: the metadata as JSON, then one part per file.
     */
    suspend fun inboundMms(token: String, metadata: InboundMmsMetadata, files: List<File>): InboundResult {
        // The metadata part has no filename and a JSON content type, and it is added before any
        // file part.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("metadata", null, jsonBody(metadata))
        files.forEach { file ->
            val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
            // The content type is guessed from the file name, so photo.jpg gives image/jpeg, and
            // an unknown extension falls back to application/octet-stream. Every file uses the
            // same part name, files.
            body.addFormDataPart("files", file.name, file.asRequestBody(type.toMediaType()))
        }
        return json.decodeFromString(send(token, "POST", "v1/gateway/inbound/mms", body.build()))
    }

    suspend fun telemetry(token: String, samples: List<DeviceTelemetryRequest>): TelemetryUploadResponse =
        json.decodeFromString(send(token, "POST", "v1/gateway/telemetry", jsonBody(samples)))

    /**
     * Resolves health against the base URL without an Authorization header. It returns true for
     * any 2xx status and false otherwise, while a network failure still throws IOException.
     */
    suspend fun checkHealth(): Boolean = withContext(Dispatchers.IO) {
        http.newCall(Request.Builder().url(baseUrl.resolve("health")!!).build()).execute().use { it.isSuccessful }
    }

    /**
     * Reified so that kotlinx.serialization picks the serializer for the static type, including
     * the element type of a List.
     */
    private inline fun <reified T> jsonBody(value: T): RequestBody =
        json.encodeToString(value).toRequestBody(JSON_TYPE)

    /**
     * use closes the response once the body has been read fully into a string.
     */
    private suspend fun send(token: String?, method: String, path: String, body: RequestBody? = null): String =
        withContext(Dispatchers.IO) { execute(token, method, path, body).use { it.body!!.string() } }

    /**
     * Adds the bearer header only when a token is given. On a non-2xx status, the body is read and
     * closed here and the message becomes, for example, HTTP 404 followed by the body text, or
     * just HTTP 500 when the body is blank. On success the open response is returned, and the
     * caller must close it.
     */
    private fun execute(token: String?, method: String, path: String, body: RequestBody?): Response {
        val request = Request.Builder()
            .url(baseUrl.resolve(path)!!)
            .method(method, body)
            .apply { if (token != null) header("Authorization", "Bearer $token") }
            .build()
        val response = http.newCall(request).execute()
        if (!response.isSuccessful) {
            val detail = response.use { it.body?.string().orEmpty() }
            throw IOException("Gateway API answered HTTP ${response.code}${if (detail.isBlank()) "" else ": $detail"}")
        }
        return response
    }

    private companion object {
        const val API_URL_PROPERTY = "gateway.api.url"
        val JSON_TYPE = "application/json".toMediaType()
        /**
         * A zero-length body with no content type, shared by every POST that has nothing to send,
         * because OkHttp rejects a POST with a null body.
         */
        val EMPTY = ByteArray(0).toRequestBody(null)
    }
}
