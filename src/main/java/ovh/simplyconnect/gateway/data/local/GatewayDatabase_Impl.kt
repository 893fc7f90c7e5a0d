/*
 * Implements the abstract GatewayDatabase on top of Room, defining the on-disk schema of six
 * tables and handing out one lazily built instance of each of the four DAOs. When Room opens the
 * database it uses the delegate from createOpenDelegate. On a fresh file it runs createAllTables.
 * On every open it runs onOpen, which switches on foreign keys and starts change tracking.
 * onValidateSchema then compares the expected shape of each table with what is actually on disk.
 * The table names listed in createOpenDelegate, createInvalidationTracker and clearAllTables must
 * stay in step whenever a table is added, renamed or removed.
 */
package ovh.simplyconnect.gateway.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("ktlint:standard:filename", "ktlint:standard:no-multi-spaces")
public class GatewayDatabase_Impl : GatewayDatabase() {
    /**
     * Kotlin's lazy defaults to synchronized initialisation, so concurrent first calls to
     * commandDao() still build exactly one SmsCommandDao_Impl, and none is built until it is first
     * asked for.
     */
    private val _smsCommandDao: Lazy<SmsCommandDao> =
        lazy {
            SmsCommandDao_Impl(this)
        }

    /**
     * Same lazy pattern as above, backing eventDao().
     */
    private val _dispatchEventDao: Lazy<DispatchEventDao> =
        lazy {
            DispatchEventDao_Impl(this)
        }

    /**
     * Same lazy pattern, backing inboundDao().
     */
    private val _inboundMessageDao: Lazy<InboundMessageDao> =
        lazy {
            InboundMessageDao_Impl(this)
        }

    /**
     * Same lazy pattern, backing telemetryDao().
     */
    private val _telemetrySampleDao: Lazy<TelemetrySampleDao> =
        lazy {
            TelemetrySampleDao_Impl(this)
        }

    /**
     * Builds the delegate that creates, drops and validates the schema. Any change to a CREATE
     * statement here must be mirrored in onValidateSchema, or opening an existing file reports a
     * mismatch.
     */
    protected override fun createOpenDelegate(): RoomOpenDelegate {
        val _openDelegate: RoomOpenDelegate =
            object : RoomOpenDelegate(3, "5bbc93e40cdb188953faa144a72fc4d9", "9ead54606e752dbad53a96082a59677c") {
                public override fun createAllTables(connection: SQLiteConnection) {
                    // Commands are keyed by commandId alone. subscriptionId, leaseUntil and
                    // startedAtEpochMillis are the only nullable columns, matching the
                    // notNull=false entries in the validation block for this table.
                    connection.execSQL("CREATE TABLE IF NOT EXISTS `sms_commands` (`commandId` TEXT NOT NULL, `dispatchId` TEXT NOT NULL, `endpointId` TEXT NOT NULL, `subscriptionId` TEXT, `channel` TEXT NOT NULL, `destination` TEXT NOT NULL, `body` TEXT NOT NULL, `attempt` INTEGER NOT NULL, `leaseUntil` TEXT, `state` TEXT NOT NULL, `receivedAtEpochMillis` INTEGER NOT NULL, `startedAtEpochMillis` INTEGER, PRIMARY KEY(`commandId`))")
                    connection.execSQL("CREATE TABLE IF NOT EXISTS `command_attachments` (`commandId` TEXT NOT NULL, `attachmentId` TEXT NOT NULL, `contentType` TEXT NOT NULL, `byteSize` INTEGER NOT NULL, `sha256` TEXT NOT NULL, `width` INTEGER, `height` INTEGER, `remotePath` TEXT NOT NULL, `localPath` TEXT NOT NULL, PRIMARY KEY(`commandId`, `attachmentId`), FOREIGN KEY(`commandId`) REFERENCES `sms_commands`(`commandId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                    // Non-unique index on the foreign-key column. Validation expects it by this
                    // exact name, so renaming it here alone makes validation fail.
                    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_command_attachments_commandId` ON `command_attachments` (`commandId`)")
                    // dispatch_events carries a commandId but declares no foreign key, so events
                    // are not removed when their command row is deleted. uploaded is stored as an
                    // INTEGER flag.
                    connection.execSQL("CREATE TABLE IF NOT EXISTS `dispatch_events` (`eventId` TEXT NOT NULL, `commandId` TEXT NOT NULL, `type` TEXT NOT NULL, `segmentIndex` INTEGER, `totalSegments` INTEGER, `providerReference` TEXT, `errorCode` TEXT, `occurredAt` TEXT NOT NULL, `uploaded` INTEGER NOT NULL, PRIMARY KEY(`eventId`))")
                    // Inbound messages are keyed by externalId, so inserting a second row with the
                    // same externalId conflicts with the primary key.
                    connection.execSQL("CREATE TABLE IF NOT EXISTS `inbound_messages` (`externalId` TEXT NOT NULL, `endpointId` TEXT NOT NULL, `sender` TEXT NOT NULL, `body` TEXT NOT NULL, `channel` TEXT NOT NULL, `receivedAt` TEXT NOT NULL, `uploaded` INTEGER NOT NULL, PRIMARY KEY(`externalId`))")
                    // Same composite-key and cascade layout as command_attachments, but keyed on
                    // externalId and pointing at inbound_messages.
                    connection.execSQL("CREATE TABLE IF NOT EXISTS `inbound_attachments` (`externalId` TEXT NOT NULL, `attachmentId` TEXT NOT NULL, `contentType` TEXT NOT NULL, `filename` TEXT NOT NULL, `localPath` TEXT NOT NULL, PRIMARY KEY(`externalId`, `attachmentId`), FOREIGN KEY(`externalId`) REFERENCES `inbound_messages`(`externalId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                    // Index on the child column of the inbound_attachments foreign key, checked by
                    // name during validation.
                    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_inbound_attachments_externalId` ON `inbound_attachments` (`externalId`)")
                    // Telemetry rows keep the observation time twice: as text in observedAt and as
                    // epoch millis in observedAtEpochMillis. Every battery and location field is
                    // nullable, while radiosJson and uploaded are required.
                    connection.execSQL("CREATE TABLE IF NOT EXISTS `telemetry_samples` (`sampleId` TEXT NOT NULL, `adapterFingerprint` TEXT NOT NULL, `observedAt` TEXT NOT NULL, `observedAtEpochMillis` INTEGER NOT NULL, `batteryLevel` INTEGER, `charging` INTEGER, `powerSource` TEXT, `batteryTemperatureC` REAL, `latitude` REAL, `longitude` REAL, `locationAccuracyM` REAL, `locationObservedAt` TEXT, `radiosJson` TEXT NOT NULL, `uploaded` INTEGER NOT NULL, PRIMARY KEY(`sampleId`))")
                    // Bookkeeping table holding the schema identity. It sits outside the six app
                    // tables and is not dropped by dropAllTables.
                    connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                    // INSERT OR REPLACE against a fixed id keeps a single row, so running this
                    // again overwrites the stored identity instead of adding a second row.
                    connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5bbc93e40cdb188953faa144a72fc4d9')")
                }

                // Drops the six app tables but leaves room_master_table. IF EXISTS lets this run
                // against a partially created database without failing.
                public override fun dropAllTables(connection: SQLiteConnection) {
                    connection.execSQL("DROP TABLE IF EXISTS `sms_commands`")
                    connection.execSQL("DROP TABLE IF EXISTS `command_attachments`")
                    connection.execSQL("DROP TABLE IF EXISTS `dispatch_events`")
                    connection.execSQL("DROP TABLE IF EXISTS `inbound_messages`")
                    connection.execSQL("DROP TABLE IF EXISTS `inbound_attachments`")
                    connection.execSQL("DROP TABLE IF EXISTS `telemetry_samples`")
                }

                // Nothing is seeded after table creation, so a new database starts with all six
                // tables empty.
                public override fun onCreate(connection: SQLiteConnection) {
                }

                public override fun onOpen(connection: SQLiteConnection) {
                    connection.execSQL("PRAGMA foreign_keys = ON")
                    // Starts the invalidation tracker on this connection so that writes to the
                    // tracked tables can notify observers.
                    internalInitInvalidationTracker(connection)
                }

                // Invoked before migrations run, clearing FTS synchronisation triggers through the
                // Room helper.
                public override fun onPreMigrate(connection: SQLiteConnection) {
                    dropFtsSyncTriggers(connection)
                }

                // No extra work is done after migrations finish.
                public override fun onPostMigrate(connection: SQLiteConnection) {
                }

                // Checks the six tables in a fixed order. For each one it builds the expected
                // TableInfo, reads the real one from the connection with read(), and returns on
                // the first difference with an Expected/Found message. Success is reported only
                // after all six match. TableInfo.Column arguments are name, declared type,
                // notNull, primary-key position (0 means not part of the key) and default value.
                public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
                    val _columnsSmsCommands: MutableMap<String, TableInfo.Column> = mutableMapOf()
                    // Position 1 marks commandId as the first, and only, primary-key column of
                    // sms_commands.
                    _columnsSmsCommands.put("commandId", TableInfo.Column("commandId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSmsCommands.put("dispatchId", TableInfo.Column("dispatchId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSmsCommands.put("endpointId", TableInfo.Column("endpointId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    // notNull=false here matches the nullable subscriptionId column; flipping
                    // either side alone fails validation.
                    _columnsSmsCommands.put("subscriptionId", TableInfo.Column("subscriptionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSmsCommands.put("channel", TableInfo.Column("channel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSmsCommands.put("destination", TableInfo.Column("destination", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSmsCommands.put("body", TableInfo.Column("body", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSmsCommands.put("attempt", TableInfo.Column("attempt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSmsCommands.put("leaseUntil", TableInfo.Column("leaseUntil", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSmsCommands.put("state", TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSmsCommands.put("receivedAtEpochMillis", TableInfo.Column("receivedAtEpochMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSmsCommands.put("startedAtEpochMillis", TableInfo.Column("startedAtEpochMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysSmsCommands: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                    val _indicesSmsCommands: MutableSet<TableInfo.Index> = mutableSetOf()
                    val _infoSmsCommands: TableInfo = TableInfo("sms_commands", _columnsSmsCommands, _foreignKeysSmsCommands, _indicesSmsCommands)
                    val _existingSmsCommands: TableInfo = read(connection, "sms_commands")
                    // A mismatch stops validation at this table, so later tables are not compared
                    // and the message names only sms_commands.
                    if (!_infoSmsCommands.equals(_existingSmsCommands)) {
                        return RoomOpenDelegate.ValidationResult(
                            false,
                            """
                                    |sms_commands(ovh.simplyconnect.gateway.data.local.SmsCommandEntity).
                                    | Expected:
                                    |${_infoSmsCommands}
                                    | Found:
                                    |${_existingSmsCommands}
                                    """.trimMargin(),
                        )
                    }
                    // Expected shape of command_attachments, including its foreign key and index.
                    val _columnsCommandAttachments: MutableMap<String, TableInfo.Column> = mutableMapOf()
                    // Positions 1 and 2 on commandId and attachmentId encode the composite primary
                    // key in declaration order. Swapping them would not match the PRIMARY
                    // KEY(`commandId`, `attachmentId`) clause.
                    _columnsCommandAttachments.put("commandId", TableInfo.Column("commandId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsCommandAttachments.put("attachmentId", TableInfo.Column("attachmentId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsCommandAttachments.put("contentType", TableInfo.Column("contentType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsCommandAttachments.put("byteSize", TableInfo.Column("byteSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsCommandAttachments.put("sha256", TableInfo.Column("sha256", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsCommandAttachments.put("width", TableInfo.Column("width", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsCommandAttachments.put("height", TableInfo.Column("height", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsCommandAttachments.put("remotePath", TableInfo.Column("remotePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsCommandAttachments.put("localPath", TableInfo.Column("localPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    // ForeignKey arguments are the referenced table, the on-delete action, the
                    // on-update action, the local columns and the referenced columns. They mirror
                    // CASCADE and NO ACTION in the CREATE statement.
                    val _foreignKeysCommandAttachments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                    _foreignKeysCommandAttachments.add(
                        TableInfo.ForeignKey(
                            "sms_commands",
                            "CASCADE",
                            "NO ACTION",
                            listOf("commandId"),
                            listOf("commandId"),
                        ),
                    )
                    val _indicesCommandAttachments: MutableSet<TableInfo.Index> = mutableSetOf()
                    // Index arguments are the name, unique=false, the columns and their sort
                    // orders. A single ASC matches the one-column index created in
                    // createAllTables.
                    _indicesCommandAttachments.add(TableInfo.Index("index_command_attachments_commandId", false, listOf("commandId"), listOf("ASC")))
                    val _infoCommandAttachments: TableInfo = TableInfo("command_attachments", _columnsCommandAttachments, _foreignKeysCommandAttachments, _indicesCommandAttachments)
                    val _existingCommandAttachments: TableInfo = read(connection, "command_attachments")
                    if (!_infoCommandAttachments.equals(_existingCommandAttachments)) {
                        return RoomOpenDelegate.ValidationResult(
                            false,
                            """
                                    |command_attachments(ovh.simplyconnect.gateway.data.local.CommandAttachmentEntity).
                                    | Expected:
                                    |${_infoCommandAttachments}
                                    | Found:
                                    |${_existingCommandAttachments}
                                    """.trimMargin(),
                        )
                    }
                    // dispatch_events is expected to have empty foreign-key and index sets,
                    // matching its CREATE statement.
                    val _columnsDispatchEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
                    _columnsDispatchEvents.put("eventId", TableInfo.Column("eventId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDispatchEvents.put("commandId", TableInfo.Column("commandId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDispatchEvents.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDispatchEvents.put("segmentIndex", TableInfo.Column("segmentIndex", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDispatchEvents.put("totalSegments", TableInfo.Column("totalSegments", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDispatchEvents.put("providerReference", TableInfo.Column("providerReference", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDispatchEvents.put("errorCode", TableInfo.Column("errorCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDispatchEvents.put("occurredAt", TableInfo.Column("occurredAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDispatchEvents.put("uploaded", TableInfo.Column("uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysDispatchEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                    val _indicesDispatchEvents: MutableSet<TableInfo.Index> = mutableSetOf()
                    val _infoDispatchEvents: TableInfo = TableInfo("dispatch_events", _columnsDispatchEvents, _foreignKeysDispatchEvents, _indicesDispatchEvents)
                    val _existingDispatchEvents: TableInfo = read(connection, "dispatch_events")
                    if (!_infoDispatchEvents.equals(_existingDispatchEvents)) {
                        return RoomOpenDelegate.ValidationResult(
                            false,
                            """
                                    |dispatch_events(ovh.simplyconnect.gateway.data.local.DispatchEventEntity).
                                    | Expected:
                                    |${_infoDispatchEvents}
                                    | Found:
                                    |${_existingDispatchEvents}
                                    """.trimMargin(),
                        )
                    }
                    // inbound_messages is expected with a single-column key on externalId and no
                    // foreign keys or indices.
                    val _columnsInboundMessages: MutableMap<String, TableInfo.Column> = mutableMapOf()
                    _columnsInboundMessages.put("externalId", TableInfo.Column("externalId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsInboundMessages.put("endpointId", TableInfo.Column("endpointId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsInboundMessages.put("sender", TableInfo.Column("sender", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsInboundMessages.put("body", TableInfo.Column("body", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsInboundMessages.put("channel", TableInfo.Column("channel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsInboundMessages.put("receivedAt", TableInfo.Column("receivedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsInboundMessages.put("uploaded", TableInfo.Column("uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysInboundMessages: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                    val _indicesInboundMessages: MutableSet<TableInfo.Index> = mutableSetOf()
                    val _infoInboundMessages: TableInfo = TableInfo("inbound_messages", _columnsInboundMessages, _foreignKeysInboundMessages, _indicesInboundMessages)
                    val _existingInboundMessages: TableInfo = read(connection, "inbound_messages")
                    if (!_infoInboundMessages.equals(_existingInboundMessages)) {
                        return RoomOpenDelegate.ValidationResult(
                            false,
                            """
                                    |inbound_messages(ovh.simplyconnect.gateway.data.local.InboundMessageEntity).
                                    | Expected:
                                    |${_infoInboundMessages}
                                    | Found:
                                    |${_existingInboundMessages}
                                    """.trimMargin(),
                        )
                    }
                    // inbound_attachments follows the same composite-key, foreign-key and index
                    // checks as command_attachments.
                    val _columnsInboundAttachments: MutableMap<String, TableInfo.Column> = mutableMapOf()
                    _columnsInboundAttachments.put("externalId", TableInfo.Column("externalId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsInboundAttachments.put("attachmentId", TableInfo.Column("attachmentId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsInboundAttachments.put("contentType", TableInfo.Column("contentType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsInboundAttachments.put("filename", TableInfo.Column("filename", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsInboundAttachments.put("localPath", TableInfo.Column("localPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysInboundAttachments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                    // Cascade on delete from inbound_messages, matching the CREATE statement for
                    // this table.
                    _foreignKeysInboundAttachments.add(
                        TableInfo.ForeignKey(
                            "inbound_messages",
                            "CASCADE",
                            "NO ACTION",
                            listOf("externalId"),
                            listOf("externalId"),
                        ),
                    )
                    val _indicesInboundAttachments: MutableSet<TableInfo.Index> = mutableSetOf()
                    _indicesInboundAttachments.add(TableInfo.Index("index_inbound_attachments_externalId", false, listOf("externalId"), listOf("ASC")))
                    val _infoInboundAttachments: TableInfo = TableInfo("inbound_attachments", _columnsInboundAttachments, _foreignKeysInboundAttachments, _indicesInboundAttachments)
                    val _existingInboundAttachments: TableInfo = read(connection, "inbound_attachments")
                    if (!_infoInboundAttachments.equals(_existingInboundAttachments)) {
                        return RoomOpenDelegate.ValidationResult(
                            false,
                            """
                                    |inbound_attachments(ovh.simplyconnect.gateway.data.local.InboundAttachmentEntity).
                                    | Expected:
                                    |${_infoInboundAttachments}
                                    | Found:
                                    |${_existingInboundAttachments}
                                    """.trimMargin(),
                        )
                    }
                    // telemetry_samples has 14 columns, and only sampleId is in the primary key.
                    // REAL is expected for the temperature and location fields.
                    val _columnsTelemetrySamples: MutableMap<String, TableInfo.Column> = mutableMapOf()
                    _columnsTelemetrySamples.put("sampleId", TableInfo.Column("sampleId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsTelemetrySamples.put("adapterFingerprint", TableInfo.Column("adapterFingerprint", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsTelemetrySamples.put("observedAt", TableInfo.Column("observedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsTelemetrySamples.put("observedAtEpochMillis", TableInfo.Column("observedAtEpochMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsTelemetrySamples.put("batteryLevel", TableInfo.Column("batteryLevel", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsTelemetrySamples.put("charging", TableInfo.Column("charging", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsTelemetrySamples.put("powerSource", TableInfo.Column("powerSource", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsTelemetrySamples.put("batteryTemperatureC", TableInfo.Column("batteryTemperatureC", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsTelemetrySamples.put("latitude", TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsTelemetrySamples.put("longitude", TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsTelemetrySamples.put("locationAccuracyM", TableInfo.Column("locationAccuracyM", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsTelemetrySamples.put("locationObservedAt", TableInfo.Column("locationObservedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsTelemetrySamples.put("radiosJson", TableInfo.Column("radiosJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsTelemetrySamples.put("uploaded", TableInfo.Column("uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysTelemetrySamples: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                    val _indicesTelemetrySamples: MutableSet<TableInfo.Index> = mutableSetOf()
                    val _infoTelemetrySamples: TableInfo = TableInfo("telemetry_samples", _columnsTelemetrySamples, _foreignKeysTelemetrySamples, _indicesTelemetrySamples)
                    val _existingTelemetrySamples: TableInfo = read(connection, "telemetry_samples")
                    if (!_infoTelemetrySamples.equals(_existingTelemetrySamples)) {
                        return RoomOpenDelegate.ValidationResult(
                            false,
                            """
                                    |telemetry_samples(ovh.simplyconnect.gateway.data.local.TelemetrySampleEntity).
                                    | Expected:
                                    |${_infoTelemetrySamples}
                                    | Found:
                                    |${_existingTelemetrySamples}
                                    """.trimMargin(),
                        )
                    }
                    // Reached only when all six tables matched their expected TableInfo.
                    return RoomOpenDelegate.ValidationResult(true, null)
                }
            }
        return _openDelegate
    }

    /**
     * Builds the tracker that watches all six tables for writes. The shadow-table and view maps
     * stay empty because the schema defines no FTS tables and no views.
     */
    protected override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
        val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
        // The table names passed here must cover every table the DAOs query, or observers of an
        // untracked table are never told about changes to it.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "sms_commands", "command_attachments", "dispatch_events", "inbound_messages", "inbound_attachments", "telemetry_samples")
    }

    /**
     * Deletes the rows of all six tables while keeping the tables themselves. The true argument
     * tells Room the schema uses foreign keys, which holds because two tables reference parents.
     */
    public override fun clearAllTables() {
        super.performClear(true, "sms_commands", "command_attachments", "dispatch_events", "inbound_messages", "inbound_attachments", "telemetry_samples")
    }

    /**
     * Maps each DAO interface to the converter classes its implementation reports through
     * getRequiredConverters(), so Room can check that required converters are available.
     */
    protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
        _typeConvertersMap.put(SmsCommandDao::class, SmsCommandDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(DispatchEventDao::class, DispatchEventDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(InboundMessageDao::class, InboundMessageDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(TelemetrySampleDao::class, TelemetrySampleDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }

    /**
     * Returns an empty set, so no auto-migration spec class is required for this database.
     */
    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
        return _autoMigrationSpecsSet
    }

    /**
     * Returns an empty list, so moving to version 3 gets no automatic migrations from this class.
     */
    public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = mutableListOf()
        return _autoMigrations
    }

    /**
     * Returns the same SmsCommandDao for the life of this database object, creating it on the
     * first call.
     */
    public override fun commandDao(): SmsCommandDao = _smsCommandDao.value

    /**
     * Returns the single lazily created DispatchEventDao.
     */
    public override fun eventDao(): DispatchEventDao = _dispatchEventDao.value

    /**
     * Returns the single lazily created InboundMessageDao.
     */
    public override fun inboundDao(): InboundMessageDao = _inboundMessageDao.value

    /**
     * Returns the single lazily created TelemetrySampleDao.
     */
    public override fun telemetryDao(): TelemetrySampleDao = _telemetrySampleDao.value
}
