/*
 * Checks that a database left at schema version 2 is upgraded to version 3 when the app opens it.
 * The test writes gateway.db with raw SQLite before the app touches the file, inserts one command,
 * and sets the version to 2. It then opens the database through the app's dependencies and asserts
 * three things: the row survived, the telemetry DAO works and is empty, and the stored version is
 * 3. The CREATE statements define the schema that the upgrade is tested against, so changing them
 * changes what this test proves.
 */
package ovh.simplyconnect.gateway

import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DatabaseMigrationTest : GatewayAppTest() {
    @Test
    fun versionTwoDatabaseOpensMigratedToThree() {
        // getDatabasePath only names the file, so the parent folder is created here for
        // openOrCreateDatabase to write into.
        val file = app.getDatabasePath("gateway.db").apply { parentFile!!.mkdirs() }
        // use closes this raw connection before the app opens the same file.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE sms_commands (commandId TEXT NOT NULL, dispatchId TEXT NOT NULL, endpointId TEXT NOT NULL, subscriptionId TEXT, channel TEXT NOT NULL DEFAULT 'SMS', destination TEXT NOT NULL, body TEXT NOT NULL, attempt INTEGER NOT NULL, leaseUntil TEXT, state TEXT NOT NULL, receivedAtEpochMillis INTEGER NOT NULL, startedAtEpochMillis INTEGER, PRIMARY KEY(commandId))")
            db.execSQL("CREATE TABLE command_attachments (commandId TEXT NOT NULL, attachmentId TEXT NOT NULL, contentType TEXT NOT NULL, byteSize INTEGER NOT NULL, sha256 TEXT NOT NULL, width INTEGER, height INTEGER, remotePath TEXT NOT NULL, localPath TEXT NOT NULL, PRIMARY KEY(commandId, attachmentId), FOREIGN KEY(commandId) REFERENCES sms_commands(commandId) ON DELETE CASCADE)")
            db.execSQL("CREATE INDEX index_command_attachments_commandId ON command_attachments(commandId)")
            db.execSQL("CREATE TABLE dispatch_events (eventId TEXT NOT NULL, commandId TEXT NOT NULL, type TEXT NOT NULL, segmentIndex INTEGER, totalSegments INTEGER, providerReference TEXT, errorCode TEXT, occurredAt TEXT NOT NULL, uploaded INTEGER NOT NULL, PRIMARY KEY(eventId))")
            db.execSQL("CREATE TABLE inbound_messages (externalId TEXT NOT NULL, endpointId TEXT NOT NULL, sender TEXT NOT NULL, body TEXT NOT NULL, channel TEXT NOT NULL DEFAULT 'SMS', receivedAt TEXT NOT NULL, uploaded INTEGER NOT NULL, PRIMARY KEY(externalId))")
            db.execSQL("CREATE TABLE inbound_attachments (externalId TEXT NOT NULL, attachmentId TEXT NOT NULL, contentType TEXT NOT NULL, filename TEXT NOT NULL, localPath TEXT NOT NULL, PRIMARY KEY(externalId, attachmentId), FOREIGN KEY(externalId) REFERENCES inbound_messages(externalId) ON DELETE CASCADE)")
            db.execSQL("CREATE INDEX index_inbound_attachments_externalId ON inbound_attachments(externalId)")
            // Only the NOT NULL columns without defaults get values. The channel column takes its
            // SMS default, and the nullable columns stay NULL.
            db.execSQL("INSERT INTO sms_commands (commandId, dispatchId, endpointId, destination, body, attempt, state, receivedAtEpochMillis) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", arrayOf<Any>("command-1", "dispatch-1", "endpoint-1", "+33600000000", "Kept", 1, "RECEIVED", 1L))
            // Setting the version to 2 makes the app treat the file as an old database and upgrade
            // it, instead of creating a new one.
            db.version = 2
        }

        val database = deps.database()
        assertEquals("Kept", runBlocking { database.commandDao().find("command-1") }!!.body)
        // No telemetry table is created above, so this query succeeding with an empty result shows
        // that the upgrade added it.
        assertTrue(runBlocking { database.telemetryDao().pending(10) }.isEmpty())
        assertEquals(3, database.openHelper.readableDatabase.version)
    }
}
