// Stand-in for the gateway server: an in-memory HTTP server on a free loopback port that answers
// every call of GatewayApiClient from what it was sent, and records what it received so that a run
// can read it back. Starting it points the app at it through the `gateway.api.url` setting.
package ovh.simplyconnect.gateway.stubs

import java.net.InetAddress
import java.security.MessageDigest
import java.time.Duration
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class GatewayServerStub : AutoCloseable {
    /** One received inbound MMS: its metadata and the bytes of each file part. */
    class InboundMms(val metadata: JsonObject, val files: List<ByteArray>)

    /** A command waiting to be claimed, with the attachment bytes it offers for download. */
    private class QueuedCommand(val json: JsonObject, val attachments: Map<String, ByteArray>)

    private val server = MockWebServer()
    private val pairingCodes = mutableSetOf<String>()
    private val tokens = mutableSetOf<String>()
    private val commands = ArrayDeque<QueuedCommand>()
    private val attachments = mutableMapOf<String, ByteArray>()
    private val ussd = ArrayDeque<JsonObject>()

    /** When set, every call is answered with this status. */
    @Volatile var outage: Int? = null

    val claims = CopyOnWriteArrayList<JsonObject>()
    val unpairs = CopyOnWriteArrayList<String>()
    val heartbeatTokens = CopyOnWriteArrayList<String>()
    val acknowledgements = CopyOnWriteArrayList<String>()
    val events = CopyOnWriteArrayList<JsonObject>()
    val inbound = CopyOnWriteArrayList<JsonObject>()
    val inboundMms = CopyOnWriteArrayList<InboundMms>()
    val telemetry = CopyOnWriteArrayList<JsonObject>()
    val rotations = CopyOnWriteArrayList<String>()
    val ussdAcknowledgements = CopyOnWriteArrayList<String>()
    val ussdResults = CopyOnWriteArrayList<JsonObject>()

    fun start(): GatewayServerStub {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@GatewayServerStub) { answer(request) }
        }
        server.start(InetAddress.getLoopbackAddress(), 0)
        System.setProperty("gateway.api.url", server.url("/").toString())
        return this
    }

    override fun close() {
        System.clearProperty("gateway.api.url")
        server.shutdown()
    }

    @Synchronized fun registerPairingCode(code: String) {
        pairingCodes += code
    }

    /** A token as a claim would have issued it, for a run that starts already paired. */
    @Synchronized fun issueToken(): String = UUID.randomUUID().toString().also { tokens += it }

    /** Queues a command; each attachment is offered for download with its size and SHA-256. */
    @Synchronized fun queueCommand(
        endpointId: String,
        subscriptionId: String?,
        to: String,
        body: String,
        channel: String = "SMS",
        attachments: List<ByteArray> = emptyList(),
    ): String {
        val commandId = UUID.randomUUID().toString()
        val files = attachments.associateBy { UUID.randomUUID().toString() }
        val json = buildJsonObject {
            put("commandId", commandId)
            put("dispatchId", UUID.randomUUID().toString())
            put("endpointId", endpointId)
            subscriptionId?.let { put("subscriptionId", it) }
            put("channel", channel)
            put("to", to)
            put("body", body)
            put("attempt", 1)
            put("attachments", buildJsonArray {
                files.forEach { (id, bytes) ->
                    add(buildJsonObject {
                        put("id", id)
                        put("contentType", "image/jpeg")
                        put("byteSize", bytes.size)
                        put("sha256", MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) })
                        put("downloadPath", "/v1/gateway/attachments/$id")
                    })
                }
            })
        }
        commands += QueuedCommand(json, files)
        return commandId
    }

    @Synchronized fun queueUssd(endpointId: String, code: String): String {
        val requestId = UUID.randomUUID().toString()
        ussd += buildJsonObject {
            put("requestId", requestId)
            put("endpointId", endpointId)
            put("code", code)
        }
        return requestId
    }

    private fun answer(request: RecordedRequest): MockResponse {
        outage?.let { return MockResponse().setResponseCode(it).setBody("Service unavailable") }
        val path = request.requestUrl!!.encodedPath
        if (path == "/health") return MockResponse()
        if (path == "/v1/gateway/pairing/claim") return claim(parse(request).jsonObject)
        val token = request.getHeader("Authorization")?.removePrefix("Bearer ")
        if (token == null || token !in tokens) return MockResponse().setResponseCode(401).setBody("Unknown gateway token")
        val segments = path.removePrefix("/v1/gateway").trim('/').split('/')
        return when {
            request.method == "DELETE" && path == "/v1/gateway" -> {
                tokens -= token
                unpairs += token
                MockResponse()
            }
            path.endsWith("/subscriptions") -> json(endpoints(parse(request).jsonArray))
            path.endsWith("/profile") -> json(profile())
            path.endsWith("/heartbeat") -> MockResponse().also { heartbeatTokens += token }
            path.endsWith("/commands/claim") -> {
                val limit = request.requestUrl!!.queryParameter("limit")!!.toInt()
                val claimed = List(minOf(limit, commands.size)) { commands.removeFirst() }
                claimed.forEach { attachments += it.attachments }
                json(JsonArray(claimed.map { it.json }))
            }
            segments[0] == "attachments" -> attachments[segments[1]]?.let { MockResponse().setBody(Buffer().write(it)) }
                ?: MockResponse().setResponseCode(404)
            segments[0] == "commands" && segments.getOrNull(2) == "ack" -> MockResponse().also { acknowledgements += segments[1] }
            segments[0] == "commands" && segments.getOrNull(2) == "events" -> MockResponse().also {
                events += JsonObject(parse(request).jsonObject + ("commandId" to JsonPrimitive(segments[1])))
            }
            path.endsWith("/ussd/claim") -> json(JsonArray(List(ussd.size) { ussd.removeFirst() }))
            segments[0] == "ussd" && segments.getOrNull(2) == "ack" -> MockResponse().also { ussdAcknowledgements += segments[1] }
            segments[0] == "ussd" && segments.getOrNull(2) == "result" -> MockResponse().also { ussdResults += parse(request).jsonObject }
            path.endsWith("/credentials/rotate") -> {
                val rotated = UUID.randomUUID().toString().also { tokens += it }
                rotations += token
                json(buildJsonObject {
                    put("gatewayToken", rotated)
                    put("rotatedAt", Instant.now().toString())
                    put("previousCredentialExpiresAt", Instant.now().plus(Duration.ofDays(1)).toString())
                })
            }
            path.endsWith("/inbound") -> parse(request).jsonObject.let { message -> received(message).also { inbound += message } }
            path.endsWith("/inbound/mms") -> receivedMms(request)
            path.endsWith("/telemetry") -> {
                val samples = parse(request).jsonArray.map { it.jsonObject }
                val known = telemetry.map { it.string("sampleId") }.toSet()
                val duplicates = samples.count { it.string("sampleId") in known }
                telemetry += samples.filter { it.string("sampleId") !in known }
                json(buildJsonObject {
                    put("accepted", samples.size - duplicates)
                    put("duplicates", duplicates)
                })
            }
            else -> MockResponse().setResponseCode(404).setBody("No such call: ${request.method} $path")
        }
    }

    // A pairing code is used once; the claim gets one endpoint per submitted SIM.
    private fun claim(request: JsonObject): MockResponse {
        val code = request.string("code")
        if (!pairingCodes.remove(code)) return MockResponse().setResponseCode(404).setBody("Unknown pairing code")
        claims += request
        val token = UUID.randomUUID().toString().also { tokens += it }
        return json(JsonObject(profile(request.string("deviceName")) + buildJsonObject {
            put("gatewayToken", token)
            put("endpoints", endpoints(request.getValue("subscriptions").jsonArray))
        }))
    }

    private fun profile(agentName: String = "Android gateway") = buildJsonObject {
        put("agentId", "agent-1")
        put("agentName", agentName)
        put("workspaceId", "workspace-1")
        put("workspaceName", "Test workspace")
    }

    private fun endpoints(subscriptions: JsonArray) = JsonArray(subscriptions.map { element ->
        val subscription = element.jsonObject
        buildJsonObject {
            put("id", "endpoint-${subscription.string("subscriptionId")}")
            put("name", subscription.string("displayName"))
            put("type", "SIM")
            put("phoneNumber", subscription.string("phoneNumber"))
            put("subscriptionId", subscription.string("subscriptionId"))
            put("slotIndex", subscription.getValue("slotIndex"))
            put("capabilities", subscription.getValue("capabilities"))
            put("enabled", true)
        }
    })

    private fun received(message: JsonObject): MockResponse {
        val seen = (inbound.map { it.string("externalId") } + inboundMms.map { it.metadata.string("externalId") })
        return json(buildJsonObject {
            put("messageId", "message-${message.string("externalId").take(8)}")
            put("duplicate", message.string("externalId") in seen)
        })
    }

    private fun receivedMms(request: RecordedRequest): MockResponse {
        val boundary = request.getHeader("Content-Type")!!.substringAfter("boundary=")
        var metadata: JsonObject? = null
        val files = mutableListOf<ByteArray>()
        MultipartReader(request.body, boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val name = part.headers["Content-Disposition"].orEmpty()
                if ("name=\"metadata\"" in name) {
                    metadata = Json.parseToJsonElement(part.body.readUtf8()).jsonObject
                } else {
                    files += part.body.readByteArray()
                }
            }
        }
        val message = checkNotNull(metadata) { "The MMS upload has no metadata part" }
        return received(message).also { inboundMms += InboundMms(message, files) }
    }

    private fun parse(request: RecordedRequest): JsonElement = Json.parseToJsonElement(request.body.readUtf8())

    private fun json(body: JsonElement) = MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())
}

fun JsonObject.string(key: String): String = getValue(key).jsonPrimitive.content
