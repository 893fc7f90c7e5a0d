package ovh.simplyconnect.gateway.mms

/**
 * Describes one MMS part by id, content type and filename; visible only in this file.
 */
private data class MmsPart(val id: String, val contentType: String, val filename: String)
