package ovh.simplyconnect.gateway.mms

/**
 * Describes one MMS part by id, content type and filename; visible within the module.
 */
internal data class MmsPart(val id: String, val contentType: String, val filename: String)
