/*
 * Describes one device command to deliver, with its recipient, body, attachments, attempt count
 * and optional lease deadline.
 */
package ovh.simplyconnect.gateway.data.api

import kotlinx.serialization.Serializable

/**
 * Decoding fills in defaults for omitted fields such as channel ("SMS"), but fails if a field
 * without a default, like attempt, is missing.
 */
@Serializable
data class DeviceCommandResponse(
    val commandId: String,
    val dispatchId: String,
    val endpointId: String,
    val subscriptionId: String? = null,
    val channel: String = "SMS",
    val to: String,
    val body: String,
    val attachments: List<DeviceAttachmentResponse> = emptyList(),
    val attempt: Int,
    val leaseUntil: String? = null,
)
