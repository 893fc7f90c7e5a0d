/*
 * Describes this device and app installation and derives a fixed-length hex fingerprint from it.
 * metadata combines Build fields with an installation id stored in the no-backup files directory,
 * creating that id on the first call. adapterFingerprint hashes manufacturer, model and that id,
 * so it stays the same as long as the id file is kept.
 */
package ovh.simplyconnect.gateway.data.device

import android.content.Context
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.security.MessageDigest
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DeviceMetadataProvider @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    fun metadata(): DeviceMetadata = DeviceMetadata(
        name = "${Build.MANUFACTURER.replaceFirstChar { it.uppercase() }} ${Build.MODEL}",
        manufacturer = Build.MANUFACTURER,
        model = Build.MODEL,
        installationId = installationId(),
        appVersion = "0.1.1",
    )

    fun adapterFingerprint(): String {
        val metadata = metadata()
        val raw = "${metadata.manufacturer}|${metadata.model}|${metadata.installationId}"
        val digest = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray())
        // The mask keeps each byte unsigned, so -1 becomes "ff"; a SHA-256 digest yields 64 hex
        // characters.
        return digest.joinToString("") { "%02x".format(it.toInt() and UNSIGNED_BYTE_MASK) }
    }

    private fun installationId(): String {
        val file = File(context.noBackupFilesDir, "installation.id")
        return if (file.exists()) {
            file.readText().trim()
        } else {
            // Persisting the new UUID lets later calls and the fingerprint reuse the same id.
            UUID.randomUUID().toString().also { file.writeText(it) }
        }
    }

    private companion object {
        private const val UNSIGNED_BYTE_MASK = 0xFF
    }
}
