package ovh.simplyconnect.gateway.data.api

import kotlinx.serialization.Serializable

/**
 * One attachment of a claimed command; byteSize and sha256 verify the download, and width and
 * height may be absent.
 */
@Serializable
data class DeviceAttachmentResponse(
    val id: String,
    val contentType: String,
    val byteSize: Long,
    val sha256: String,
    val width: Int? = null,
    val height: Int? = null,
    val downloadPath: String,
)
