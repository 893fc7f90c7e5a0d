/*
 * Links a paired gateway phone to the server, reading the identity from the secure store and
 * keeping commands, events, inbound messages and telemetry in Room. Pairing creates the identity
 * and its SIM endpoints from the claim response, and most other public methods quietly return when
 * no identity exists. A synchronize pass runs in a fixed order: rotate the credential if it is
 * old, send a heartbeat, upload telemetry, store claimed commands, then run claimed USSD requests.
 * Uploads of events and inbound messages are a separate pass; each item is marked uploaded only
 * after its own call succeeds, so failed items are retried on the next pass. Unpairing tells the
 * server first and then wipes local data.
 */
package ovh.simplyconnect.gateway.domain

import android.os.Build
import androidx.room.withTransaction
import java.time.Duration
import java.time.Instant
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.security.KeyStoreException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import ovh.simplyconnect.gateway.data.api.DeviceCommandResponse
import ovh.simplyconnect.gateway.data.api.DeviceLocationRequest
import ovh.simplyconnect.gateway.data.api.DeviceTelemetryRequest
import ovh.simplyconnect.gateway.data.api.DispatchEventRequest
import ovh.simplyconnect.gateway.data.api.GatewayApiClient
import ovh.simplyconnect.gateway.data.api.HeartbeatRequest
import ovh.simplyconnect.gateway.data.api.InboundMessageRequest
import ovh.simplyconnect.gateway.data.api.InboundMmsMetadata
import ovh.simplyconnect.gateway.data.api.PairingClaimRequest
import ovh.simplyconnect.gateway.data.api.PermissionStatusRequest
import ovh.simplyconnect.gateway.data.api.RadioTelemetryRequest
import ovh.simplyconnect.gateway.data.api.SubscriptionRequest
import ovh.simplyconnect.gateway.data.api.UssdResultRequest
import ovh.simplyconnect.gateway.data.device.DeviceMetadataProvider
import ovh.simplyconnect.gateway.data.device.GatewayPermissionKey
import ovh.simplyconnect.gateway.data.device.GatewayPermissionReader
import ovh.simplyconnect.gateway.data.device.GatewayPermissionState
import ovh.simplyconnect.gateway.data.device.GatewayTelemetryCollector
import ovh.simplyconnect.gateway.data.device.UssdExecutor
import ovh.simplyconnect.gateway.data.identity.GatewayIdentity
import ovh.simplyconnect.gateway.data.identity.SecureGatewayStore
import ovh.simplyconnect.gateway.data.identity.StoredEndpoint
import ovh.simplyconnect.gateway.data.local.CommandAttachmentEntity
import ovh.simplyconnect.gateway.data.local.DispatchEventDao
import ovh.simplyconnect.gateway.data.local.GatewayDatabase
import ovh.simplyconnect.gateway.data.local.InboundMessageDao
import ovh.simplyconnect.gateway.data.local.MmsFileStore
import ovh.simplyconnect.gateway.data.local.SmsCommandDao
import ovh.simplyconnect.gateway.data.local.SmsCommandEntity
import ovh.simplyconnect.gateway.data.local.TelemetrySampleDao
import ovh.simplyconnect.gateway.data.local.TelemetrySampleEntity

@Singleton
class GatewayRepository @Inject constructor(
    private val api: GatewayApiClient,
    private val metadataProvider: DeviceMetadataProvider,
    private val permissionReader: GatewayPermissionReader,
    private val store: SecureGatewayStore,
    private val database: GatewayDatabase,
    private val files: MmsFileStore,
    private val telemetryCollector: GatewayTelemetryCollector,
    private val json: Json,
    private val ussdExecutor: UssdExecutor,
) {
    /**
     * The DAOs are taken from the database once, when the repository is built, and reused by every
     * method.
     */
    private val commands: SmsCommandDao = database.commandDao()
    private val events: DispatchEventDao = database.eventDao()
    private val inbound: InboundMessageDao = database.inboundDao()
    private val telemetry: TelemetrySampleDao = database.telemetryDao()

    suspend fun pair(
        code: String,
        name: String,
        subscriptions: List<PairingSubscription>,
    ) {
        // The length check applies to the raw input, while the code is sent to the server in upper
        // case, so "abcd1234" passes and is claimed as "ABCD1234".
        require(code.length == PAIRING_CODE_LENGTH) { "Pairing code must contain eight characters" }
        require(subscriptions.isNotEmpty()) { "At least one active SIM is required" }
        require(subscriptions.all { it.phoneNumber.isNotBlank() }) { "Enter a phone number for every SIM" }
        val metadata = metadataProvider.metadata()
        val response = api.claim(
            PairingClaimRequest(
                code = code.uppercase(),
                deviceName = name.trim(),
                manufacturer = metadata.manufacturer,
                model = metadata.model,
                deviceSerial = metadata.installationId,
                appVersion = metadata.appVersion,
                subscriptions = subscriptions.map { it.request() },
            ),
        )
        // The map is keyed by the subscription id as a string because that is how the claim
        // response names it; with duplicate ids, associateBy keeps the last entry.
        val selected = subscriptions.associateBy { it.subscription.subscriptionId.toString() }
        store.save(
            GatewayIdentity(
                agentId = response.agentId,
                agentName = response.agentName,
                workspaceId = response.workspaceId,
                workspaceName = response.workspaceName,
                token = response.gatewayToken,
                endpoints = response.endpoints.mapNotNull { endpoint ->
                    val subscriptionId = endpoint.subscriptionId ?: return@mapNotNull null
                    // Server endpoints that have no subscription id, or that do not match a SIM
                    // chosen here, are dropped and never stored. The server's slot index wins, and
                    // the local slot is used only when the server sends none.
                    val local = selected[subscriptionId] ?: return@mapNotNull null
                    StoredEndpoint(
                        id = endpoint.id,
                        subscriptionId = subscriptionId,
                        displayName = local.subscription.displayName,
                        phoneNumber = local.phoneNumber.trim(),
                        slotIndex = endpoint.slotIndex ?: local.subscription.slotIndex,
                    )
                },
                credentialRotatedAtEpochSeconds = Instant.now().epochSecond,
            ),
        )
    }

    /**
     * Unlike pair, this matches server endpoints to local SIMs by slot index, and it needs an
     * existing identity; requireNotNull throws IllegalArgumentException when the gateway is
     * unpaired. Server values for subscription id, name and phone number override local ones where
     * present.
     */
    suspend fun synchronizeSubscriptions(subscriptions: List<PairingSubscription>) {
        require(subscriptions.isNotEmpty()) { "At least one active SIM is required" }
        require(subscriptions.all { it.phoneNumber.isNotBlank() }) { "Enter a phone number for every SIM" }
        val identity = requireNotNull(store.identity()) { "Gateway is not paired" }
        val response = api.synchronizeSubscriptions(
            token = identity.token,
            subscriptions = subscriptions.map { it.request() },
        )
        val selected = subscriptions.associateBy { it.subscription.slotIndex }
        val endpoints = response.mapNotNull { endpoint ->
            val slot = endpoint.slotIndex ?: return@mapNotNull null
            val local = selected[slot] ?: return@mapNotNull null
            StoredEndpoint(
                id = endpoint.id,
                subscriptionId = endpoint.subscriptionId ?: local.subscription.subscriptionId.toString(),
                displayName = endpoint.name,
                phoneNumber = endpoint.phoneNumber ?: local.phoneNumber.trim(),
                slotIndex = slot,
            )
        }
        // The stored endpoint list is replaced with only the endpoints that matched a local slot.
        store.updateEndpoints(endpoints)
    }

    suspend fun refreshProfile() {
        // When the gateway is unpaired, nothing is called and the stored profile stays as it is.
        val identity = store.identity() ?: return
        val profile = api.profile(identity.token)
        store.updateProfile(
            agentId = profile.agentId,
            agentName = profile.agentName,
            workspaceId = profile.workspaceId,
            workspaceName = profile.workspaceName,
        )
    }

    @Throws(KeyStoreException::class)
    suspend fun unpair() {
        // An unpaired gateway returns at once, without calling the server.
        val identity = store.identity() ?: return
        api.unpair(identity.token)
        // The server is unpaired first, so a failed call leaves the local tables and identity
        // intact and the gateway still paired. The tables are wiped before the identity is
        // cleared. Room refuses to clear on the main thread, where the screen calls this.
        withContext(Dispatchers.IO) { database.clearAllTables() }
        store.clear()
    }

    @Throws(FileNotFoundException::class)
    suspend fun synchronize() {
        // With no identity, the whole pass is skipped. The token may be rotated first, so the
        // heartbeat and every later call use the returned identity rather than the one that was
        // loaded.
        val loaded = store.identity() ?: return
        val identity = rotateCredentialIfDue(loaded)
        val metadata = metadataProvider.metadata()
        api.heartbeat(
            token = identity.token,
            request = HeartbeatRequest(
                appVersion = metadata.appVersion,
                permissions = permissionReader.snapshot().map {
                    PermissionStatusRequest(
                        key = it.key.name,
                        state = it.state.name,
                        required = it.required,
                    )
                },
            ),
        )
        // A failure in the telemetry upload, including an incomplete acknowledgement, is swallowed
        // by runCatching so it cannot block command delivery; the samples stay pending for the
        // next pass.
        telemetryCollector.captureIfDue()
        runCatching { flushTelemetry(identity) }
        // At most COMMAND_BATCH_SIZE commands are claimed per pass. An exception while storing one
        // stops the loop and skips USSD processing for this pass.
        for (remote in api.claimCommands(identity.token, COMMAND_BATCH_SIZE)) {
            persistCommand(identity, remote)
        }
        processUssd(identity)
    }

    /**
     * Each claimed USSD request ends with exactly one completeUssd call: FAILED with
     * UNKNOWN_ENDPOINT when no stored endpoint has its id, otherwise SUCCEEDED or
     * ANDROID_USSD_FAILED depending on the Result returned by the executor.
     */
    private suspend fun processUssd(identity: GatewayIdentity) {
        for (request in api.claimUssd(identity.token)) {
            val endpoint = identity.endpoints.firstOrNull { it.id == request.endpointId }
            if (endpoint == null) {
                api.completeUssd(identity.token, request.requestId, UssdResultRequest(
                    status = "FAILED",
                    errorCode = "UNKNOWN_ENDPOINT",
                    errorDetail = "The SIM endpoint is not available on this phone",
                ))
                continue
            }
            // The request is acknowledged before the code is dialled. A request for an unknown
            // endpoint is never acknowledged, only completed.
            api.acknowledgeUssd(identity.token, request.requestId)
            ussdExecutor.execute(endpoint.subscriptionId, request.code)
                .onSuccess { result ->
                    api.completeUssd(identity.token, request.requestId, UssdResultRequest(
                        "SUCCEEDED",
                        result.response,
                        false,
                    ))
                }
                .onFailure { error ->
                    api.completeUssd(identity.token, request.requestId, UssdResultRequest(
                        status = "FAILED",
                        errorCode = "ANDROID_USSD_FAILED",
                        errorDetail = error.message ?: "Android did not return a USSD response",
                    ))
                }
        }
    }

    /**
     * The age runs from the stored rotation time to now. A credential rotated 29 days ago is
     * returned unchanged; at 30 days or more a new token is requested.
     */
    private suspend fun rotateCredentialIfDue(identity: GatewayIdentity): GatewayIdentity {
        val age = Duration.between(
            Instant.ofEpochSecond(identity.credentialRotatedAtEpochSeconds),
            Instant.now(),
        )
        if (age < CREDENTIAL_MAX_AGE) return identity
        val rotated = api.rotateCredential(identity.token)
        // The new rotation time comes from the server's ISO-8601 timestamp rather than the local
        // clock. Instant.parse throws if that text is malformed.
        store.updateCredential(
            token = rotated.gatewayToken,
            rotatedAtEpochSeconds = Instant.parse(rotated.rotatedAt).epochSecond,
        )
        // The identity is read again so the caller gets the new token together with the unchanged
        // endpoints and profile.
        return requireNotNull(store.identity())
    }

    @Throws(FileNotFoundException::class)
    private suspend fun persistCommand(
        identity: GatewayIdentity,
        remote: DeviceCommandResponse,
    ) {
        // A command that is already stored is only acknowledged again: nothing is downloaded and
        // no row is inserted.
        if (commands.find(remote.commandId) != null) {
            api.acknowledge(identity.token, remote.commandId)
            return
        }
        // All attachments are downloaded and checked against their size and SHA-256 before any
        // database write. If one fails, its file is deleted and the error ends the whole call, so
        // no command row is written.
        val attachments = remote.attachments.map { attachment ->
            val target = files.commandAttachment(remote.commandId, attachment.id)
            try {
                api.downloadAttachment(identity.token, attachment.downloadPath, target)
                files.verify(target, attachment.byteSize, attachment.sha256)
            } catch (error: Throwable) {
                // Do not accept a command whose multimedia cannot be reproduced offline.
                files.delete(target)
                throw error
            }
            CommandAttachmentEntity(
                commandId = remote.commandId,
                attachmentId = attachment.id,
                contentType = attachment.contentType,
                byteSize = attachment.byteSize,
                sha256 = attachment.sha256,
                width = attachment.width,
                height = attachment.height,
                remotePath = attachment.downloadPath,
                localPath = target.absolutePath,
            )
        }
        // The transaction makes the command and its attachment rows appear together or not at all.
        database.withTransaction {
            commands.insert(
                SmsCommandEntity(
                    commandId = remote.commandId,
                    dispatchId = remote.dispatchId,
                    endpointId = remote.endpointId,
                    subscriptionId = remote.subscriptionId,
                    channel = remote.channel,
                    destination = remote.to,
                    body = remote.body,
                    attempt = remote.attempt,
                    leaseUntil = remote.leaseUntil,
                ),
            )
            commands.insertAttachments(attachments)
        }
        // The acknowledgement follows the commit. If it fails, the command is already stored, and
        // when the server offers it again the duplicate branch above acknowledges it.
        api.acknowledge(identity.token, remote.commandId)
    }

    /**
     * Events and inbound messages are both tried even when the first upload fails. The first
     * IOException is rethrown afterwards, while any other exception propagates at once.
     */
    suspend fun flushEventsAndInbound() {
        val identity = store.identity() ?: return
        var failure: IOException? = null
        try {
            flushEvents(identity)
        } catch (error: IOException) {
            failure = error
        }
        try {
            flushInbound(identity)
        } catch (error: IOException) {
            failure = failure ?: error
        }
        failure?.let { throw it }
    }

    suspend fun healthCheck(): Boolean = api.checkHealth()

    private suspend fun flushEvents(identity: GatewayIdentity) {
        // At most UPLOAD_BATCH_SIZE pending events are sent per call. An event that fails stays
        // pending because markUploaded runs only after its call returns.
        uploadBestEffort(events.pending(UPLOAD_BATCH_SIZE)) { event ->
            api.event(
                token = identity.token,
                commandId = event.commandId,
                request = DispatchEventRequest(
                    eventId = event.eventId,
                    type = event.type,
                    segmentIndex = event.segmentIndex,
                    totalSegments = event.totalSegments,
                    providerReference = event.providerReference,
                    errorCode = event.errorCode,
                    occurredAt = event.occurredAt,
                ),
            )
            events.markUploaded(event.eventId)
        }
    }

    private suspend fun flushInbound(identity: GatewayIdentity) {
        uploadBestEffort(inbound.pending(UPLOAD_BATCH_SIZE)) { message ->
            val attachments = inbound.attachments(message.externalId)
            // MMS messages go out as metadata plus the stored attachment files, and a blank body
            // is sent as null. Every other channel is sent as a plain message with the body
            // unchanged.
            if (message.channel == "MMS") {
                api.inboundMms(
                    token = identity.token,
                    metadata = InboundMmsMetadata(
                        endpointId = message.endpointId,
                        externalId = message.externalId,
                        from = message.sender,
                        body = message.body.ifBlank { null },
                        receivedAt = message.receivedAt,
                    ),
                    files = attachments.map { File(it.localPath) },
                )
            } else {
                api.inbound(
                    identity.token,
                    InboundMessageRequest(
                        endpointId = message.endpointId,
                        externalId = message.externalId,
                        from = message.sender,
                        body = message.body,
                        receivedAt = message.receivedAt,
                    ),
                )
            }
            // Local attachment files are deleted only after the message is marked uploaded. A
            // failed upload therefore keeps both the row and its files for the retry.
            inbound.markUploaded(message.externalId)
            attachments.forEach { files.delete(File(it.localPath)) }
        }
    }

    private suspend fun flushTelemetry(identity: GatewayIdentity) {
        // Up to TELEMETRY_UPLOAD_BATCH_SIZE samples are read. Radio readings are stored as JSON
        // text and decoded back into request objects here.
        val samples = telemetry.pending(TELEMETRY_UPLOAD_BATCH_SIZE)
        if (samples.isEmpty()) return
        val requests = samples.map { sample ->
            DeviceTelemetryRequest(
                sampleId = sample.sampleId,
                adapterFingerprint = sample.adapterFingerprint,
                observedAt = sample.observedAt,
                batteryLevel = sample.batteryLevel,
                charging = sample.charging,
                powerSource = sample.powerSource,
                batteryTemperatureC = sample.batteryTemperatureC,
                location = sample.locationRequest(),
                radios = json.decodeFromString<List<RadioTelemetryRequest>>(sample.radiosJson),
            )
        }
        val response = api.telemetry(identity.token, requests)
        // Accepted and duplicate counts together must cover the whole batch. For example, 25
        // samples with 20 accepted and 3 duplicates gives 23, so check throws
        // IllegalStateException and no sample is marked uploaded.
        check(response.accepted + response.duplicates == requests.size) {
            "Telemetry batch was not fully acknowledged"
        }
        telemetry.markUploaded(samples.map { it.sampleId })
    }

    // A location is only reported when every part of it was recorded.
    private fun TelemetrySampleEntity.locationRequest(): DeviceLocationRequest? {
        // The requireNotNull calls below only convert the nullable fields to non-null types; this
        // check already ensures that none of them can throw.
        if (listOf(latitude, longitude, locationAccuracyM, locationObservedAt).any { it == null }) return null
        return DeviceLocationRequest(
            latitude = requireNotNull(latitude),
            longitude = requireNotNull(longitude),
            accuracyM = requireNotNull(locationAccuracyM),
            observedAt = requireNotNull(locationObservedAt),
        )
    }

    private fun PairingSubscription.request(): SubscriptionRequest {
        // SMS capabilities are always declared. MMS capabilities are added only when MMS is
        // enabled and a maximum size is known. USSD_EXECUTE is added only on Android O and later
        // when the CALL_PHONE permission is granted.
        val capabilities = buildSet {
            addAll(SMS_CAPABILITIES)
            if (subscription.mmsEnabled && subscription.mmsMaxBytes != null) {
                addAll(MMS_CAPABILITIES)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                permissionReader.snapshot().any {
                    it.key == GatewayPermissionKey.CALL_PHONE && it.state == GatewayPermissionState.GRANTED
                }
            ) add("USSD_EXECUTE")
        }
        return SubscriptionRequest(
            subscriptionId = subscription.subscriptionId.toString(),
            displayName = subscription.displayName,
            phoneNumber = phoneNumber.trim(),
            slotIndex = subscription.slotIndex,
            capabilities = capabilities,
            mmsMaxBytes = subscription.mmsMaxBytes.takeIf { subscription.mmsEnabled },
            mmsMaxImageWidth = subscription.mmsMaxImageWidth.takeIf { subscription.mmsEnabled },
            mmsMaxImageHeight = subscription.mmsMaxImageHeight.takeIf { subscription.mmsEnabled },
        )
    }

    private companion object {
        const val UPLOAD_BATCH_SIZE = 25
        const val COMMAND_BATCH_SIZE = 10
        const val TELEMETRY_UPLOAD_BATCH_SIZE = 25
        const val PAIRING_CODE_LENGTH = 8
        /**
         * Rotation is due once the stored credential is 30 days old or older.
         */
        val CREDENTIAL_MAX_AGE: Duration = Duration.ofDays(30)
        val SMS_CAPABILITIES = setOf(
            "SMS_SEND",
            "SMS_RECEIVE",
            "SMS_MULTIPART",
            "SMS_SENT_STATUS",
            "SMS_DELIVERY_STATUS",
        )
        val MMS_CAPABILITIES = setOf("MMS_SEND", "MMS_RECEIVE", "MMS_SENT_STATUS")
    }
}

/**
 * Uploads each item, continuing past IOException failures. Once every
 * item has been tried, the first failure is rethrown. A call with no
 * items does nothing.
 */
internal suspend fun <T> uploadBestEffort(items: Iterable<T>, upload: suspend (T) -> Unit) {
    var firstError: IOException? = null
    for (item in items) {
        try {
            upload(item)
        } catch (e: IOException) {
            // Only the first IOException is kept. If items A and C fail and B succeeds, A's error
            // is thrown after C has been tried. Any other exception type stops the loop at once.
            if (firstError == null) firstError = e
        }
    }
    firstError?.let { throw it }
}
