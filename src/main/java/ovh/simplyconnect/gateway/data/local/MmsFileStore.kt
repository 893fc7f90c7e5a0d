/*
 * Maps MMS attachments to files under the no-backup directory. Outbound files are grouped per
 * command and inbound files per message. The class checks downloaded files against an expected
 * size and SHA-256, then removes them and their emptied folders.
 */
package ovh.simplyconnect.gateway.data.local

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MmsFileStore
    @Inject
    constructor(
        @param:ApplicationContext private val context: Context,
    ) {
        // Every path ends in .jpg, whatever the attachment's real content type.
        fun commandAttachment(
            commandId: String,
            attachmentId: String,
        ): File = File(context.noBackupFilesDir, "mms/outbound/$commandId/$attachmentId.jpg")

        fun inboundAttachment(
            externalId: String,
            attachmentId: String,
        ): File = File(context.noBackupFilesDir, "mms/inbound/$externalId/$attachmentId.jpg")

        fun verify(
            file: File,
            expectedBytes: Long,
            expectedSha256: String,
        ) {
            // Size is checked first, so a file of the wrong length fails without being hashed.
            require(file.length() == expectedBytes) { "Downloaded MMS attachment size does not match" }
            val digest = MessageDigest.getInstance("SHA-256")
            file.inputStream().use { input ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    digest.update(buffer, 0, read)
                }
            }
            // Each byte becomes two lowercase hex digits, so 32 digest bytes give 64 characters,
            // and the comparison ignores case.
            val actual = digest.digest().joinToString("") { "%02x".format(it) }
            require(actual.equals(expectedSha256, ignoreCase = true)) { "Downloaded MMS attachment checksum does not match" }
        }

        // Removes the file, then its directory once it holds nothing else.
        fun delete(file: File) {
            file.delete()
            // listFiles returns null for an unreadable directory, and that case is also treated as
            // empty, so the delete is attempted.
            file.parentFile?.takeIf { it.listFiles().isNullOrEmpty() }?.delete()
        }
    }
