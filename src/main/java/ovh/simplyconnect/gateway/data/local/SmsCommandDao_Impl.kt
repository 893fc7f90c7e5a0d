/*
 * Carries out the command and attachment queries on a Room database through prepared SQLite
 * statements. Inserts go through two insert adapters set up once in the constructor, each pairing
 * an INSERT statement with a bind routine whose parameter positions follow its column list. Reads
 * and updates run in performSuspending blocks, reads as read-only without a transaction and writes
 * inside one, and every statement is closed in a finally block. Row reads look up column indexes
 * by name and rebuild entities field by field, turning SQL NULL into Kotlin null only for nullable
 * fields. The pending count is a Flow that re-runs whenever sms_commands changes.
 */
package ovh.simplyconnect.gateway.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION"])
public class SmsCommandDao_Impl(
  __db: RoomDatabase,
) : SmsCommandDao {
  /**
   * Database handed in by the constructor; every method runs its statements through it.
   */
  private val __db: RoomDatabase

  /**
   * Insert adapter for commands. It uses INSERT OR IGNORE, so an existing row with a conflicting
   * key is kept unchanged and the new row is dropped.
   */
  private val __insertAdapterOfSmsCommandEntity: EntityInsertAdapter<SmsCommandEntity>

  /**
   * Insert adapter for attachments. It uses INSERT OR REPLACE, so a conflicting row is deleted and
   * written again with the new values.
   */
  private val __insertAdapterOfCommandAttachmentEntity: EntityInsertAdapter<CommandAttachmentEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfSmsCommandEntity = object : EntityInsertAdapter<SmsCommandEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `sms_commands` (`commandId`,`dispatchId`,`endpointId`,`subscriptionId`,`channel`,`destination`,`body`,`attempt`,`leaseUntil`,`state`,`receivedAtEpochMillis`,`startedAtEpochMillis`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds the twelve fields to positions 1 through 12 in the same order as the column list.
      // Moving a column in the query without moving its bind here would store values in the wrong
      // columns.
      protected override fun bind(statement: SQLiteStatement, entity: SmsCommandEntity) {
        statement.bindText(1, entity.commandId)
        statement.bindText(2, entity.dispatchId)
        statement.bindText(3, entity.endpointId)
        // subscriptionId, leaseUntil and startedAtEpochMillis are the nullable fields, so each one
        // is bound as SQL NULL when absent rather than as text or a number.
        val _tmpSubscriptionId: String? = entity.subscriptionId
        if (_tmpSubscriptionId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpSubscriptionId)
        }
        statement.bindText(5, entity.channel)
        statement.bindText(6, entity.destination)
        statement.bindText(7, entity.body)
        // attempt is an Int widened to Long, because SQLite integers are bound as 64-bit values.
        statement.bindLong(8, entity.attempt.toLong())
        val _tmpLeaseUntil: String? = entity.leaseUntil
        if (_tmpLeaseUntil == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpLeaseUntil)
        }
        statement.bindText(10, entity.state)
        statement.bindLong(11, entity.receivedAtEpochMillis)
        val _tmpStartedAtEpochMillis: Long? = entity.startedAtEpochMillis
        if (_tmpStartedAtEpochMillis == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpStartedAtEpochMillis)
        }
      }
    }
    this.__insertAdapterOfCommandAttachmentEntity = object :
        EntityInsertAdapter<CommandAttachmentEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `command_attachments` (`commandId`,`attachmentId`,`contentType`,`byteSize`,`sha256`,`width`,`height`,`remotePath`,`localPath`) VALUES (?,?,?,?,?,?,?,?,?)"

      // The same positional rule applies to the nine attachment columns; width and height are the
      // only nullable ones.
      protected override fun bind(statement: SQLiteStatement, entity: CommandAttachmentEntity) {
        statement.bindText(1, entity.commandId)
        statement.bindText(2, entity.attachmentId)
        statement.bindText(3, entity.contentType)
        statement.bindLong(4, entity.byteSize)
        statement.bindText(5, entity.sha256)
        val _tmpWidth: Int? = entity.width
        if (_tmpWidth == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpWidth.toLong())
        }
        val _tmpHeight: Int? = entity.height
        if (_tmpHeight == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpHeight.toLong())
        }
        statement.bindText(8, entity.remotePath)
        statement.bindText(9, entity.localPath)
      }
    }
  }

  /**
   * Runs as a write inside a transaction. insertAndReturnId gives the new row id, or -1 when OR
   * IGNORE skipped the row because of a key conflict, so -1 tells the caller that a conflicting
   * command already existed.
   */
  public override suspend fun insert(command: SmsCommandEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSmsCommandEntity.insertAndReturnId(_connection, command)
  }

  /**
   * Writes the whole list in one transaction, so a failure rolls back every row in it. An empty
   * list writes nothing.
   */
  public override suspend fun insertAttachments(attachments: List<CommandAttachmentEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCommandAttachmentEntity.insert(_connection, attachments)
  }

  /**
   * Runs read-only and outside a transaction. Returns null when no row has this commandId; LIMIT 1
   * caps the result at one row.
   */
  public override suspend fun find(commandId: String): SmsCommandEntity? {
    val _sql: String = "SELECT * FROM sms_commands WHERE commandId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, commandId)
        // Indexes are looked up by name, so the mapping does not depend on the table's column
        // order. A missing column throws instead of reading the wrong one.
        val _columnIndexOfCommandId: Int = getColumnIndexOrThrow(_stmt, "commandId")
        val _columnIndexOfDispatchId: Int = getColumnIndexOrThrow(_stmt, "dispatchId")
        val _columnIndexOfEndpointId: Int = getColumnIndexOrThrow(_stmt, "endpointId")
        val _columnIndexOfSubscriptionId: Int = getColumnIndexOrThrow(_stmt, "subscriptionId")
        val _columnIndexOfChannel: Int = getColumnIndexOrThrow(_stmt, "channel")
        val _columnIndexOfDestination: Int = getColumnIndexOrThrow(_stmt, "destination")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfAttempt: Int = getColumnIndexOrThrow(_stmt, "attempt")
        val _columnIndexOfLeaseUntil: Int = getColumnIndexOrThrow(_stmt, "leaseUntil")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfReceivedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt,
            "receivedAtEpochMillis")
        val _columnIndexOfStartedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt,
            "startedAtEpochMillis")
        val _result: SmsCommandEntity?
        if (_stmt.step()) {
          val _tmpCommandId: String
          _tmpCommandId = _stmt.getText(_columnIndexOfCommandId)
          val _tmpDispatchId: String
          _tmpDispatchId = _stmt.getText(_columnIndexOfDispatchId)
          val _tmpEndpointId: String
          _tmpEndpointId = _stmt.getText(_columnIndexOfEndpointId)
          val _tmpSubscriptionId: String?
          if (_stmt.isNull(_columnIndexOfSubscriptionId)) {
            _tmpSubscriptionId = null
          } else {
            _tmpSubscriptionId = _stmt.getText(_columnIndexOfSubscriptionId)
          }
          val _tmpChannel: String
          _tmpChannel = _stmt.getText(_columnIndexOfChannel)
          val _tmpDestination: String
          _tmpDestination = _stmt.getText(_columnIndexOfDestination)
          val _tmpBody: String
          _tmpBody = _stmt.getText(_columnIndexOfBody)
          val _tmpAttempt: Int
          // The value is read as Long and narrowed with toInt(), which keeps only the low 32 bits
          // of the stored value.
          _tmpAttempt = _stmt.getLong(_columnIndexOfAttempt).toInt()
          val _tmpLeaseUntil: String?
          if (_stmt.isNull(_columnIndexOfLeaseUntil)) {
            _tmpLeaseUntil = null
          } else {
            _tmpLeaseUntil = _stmt.getText(_columnIndexOfLeaseUntil)
          }
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpReceivedAtEpochMillis: Long
          _tmpReceivedAtEpochMillis = _stmt.getLong(_columnIndexOfReceivedAtEpochMillis)
          val _tmpStartedAtEpochMillis: Long?
          if (_stmt.isNull(_columnIndexOfStartedAtEpochMillis)) {
            _tmpStartedAtEpochMillis = null
          } else {
            _tmpStartedAtEpochMillis = _stmt.getLong(_columnIndexOfStartedAtEpochMillis)
          }
          _result =
              SmsCommandEntity(_tmpCommandId,_tmpDispatchId,_tmpEndpointId,_tmpSubscriptionId,_tmpChannel,_tmpDestination,_tmpBody,_tmpAttempt,_tmpLeaseUntil,_tmpState,_tmpReceivedAtEpochMillis,_tmpStartedAtEpochMillis)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a bind, lookup or read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Picks the RECEIVED command with the smallest receivedAtEpochMillis; for example, rows received
   * at 1000 and 900 return the one at 900. Rows with equal times come back in no set order.
   * Reading does not claim the row, so the caller must follow with markSending and check its
   * count.
   */
  public override suspend fun nextReceived(): SmsCommandEntity? {
    val _sql: String = "SELECT * FROM sms_commands WHERE state = 'RECEIVED' ORDER BY receivedAtEpochMillis LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfCommandId: Int = getColumnIndexOrThrow(_stmt, "commandId")
        val _columnIndexOfDispatchId: Int = getColumnIndexOrThrow(_stmt, "dispatchId")
        val _columnIndexOfEndpointId: Int = getColumnIndexOrThrow(_stmt, "endpointId")
        val _columnIndexOfSubscriptionId: Int = getColumnIndexOrThrow(_stmt, "subscriptionId")
        val _columnIndexOfChannel: Int = getColumnIndexOrThrow(_stmt, "channel")
        val _columnIndexOfDestination: Int = getColumnIndexOrThrow(_stmt, "destination")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfAttempt: Int = getColumnIndexOrThrow(_stmt, "attempt")
        val _columnIndexOfLeaseUntil: Int = getColumnIndexOrThrow(_stmt, "leaseUntil")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfReceivedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt,
            "receivedAtEpochMillis")
        val _columnIndexOfStartedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt,
            "startedAtEpochMillis")
        val _result: SmsCommandEntity?
        if (_stmt.step()) {
          val _tmpCommandId: String
          _tmpCommandId = _stmt.getText(_columnIndexOfCommandId)
          val _tmpDispatchId: String
          _tmpDispatchId = _stmt.getText(_columnIndexOfDispatchId)
          val _tmpEndpointId: String
          _tmpEndpointId = _stmt.getText(_columnIndexOfEndpointId)
          val _tmpSubscriptionId: String?
          if (_stmt.isNull(_columnIndexOfSubscriptionId)) {
            _tmpSubscriptionId = null
          } else {
            _tmpSubscriptionId = _stmt.getText(_columnIndexOfSubscriptionId)
          }
          val _tmpChannel: String
          _tmpChannel = _stmt.getText(_columnIndexOfChannel)
          val _tmpDestination: String
          _tmpDestination = _stmt.getText(_columnIndexOfDestination)
          val _tmpBody: String
          _tmpBody = _stmt.getText(_columnIndexOfBody)
          val _tmpAttempt: Int
          _tmpAttempt = _stmt.getLong(_columnIndexOfAttempt).toInt()
          val _tmpLeaseUntil: String?
          if (_stmt.isNull(_columnIndexOfLeaseUntil)) {
            _tmpLeaseUntil = null
          } else {
            _tmpLeaseUntil = _stmt.getText(_columnIndexOfLeaseUntil)
          }
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpReceivedAtEpochMillis: Long
          _tmpReceivedAtEpochMillis = _stmt.getLong(_columnIndexOfReceivedAtEpochMillis)
          val _tmpStartedAtEpochMillis: Long?
          if (_stmt.isNull(_columnIndexOfStartedAtEpochMillis)) {
            _tmpStartedAtEpochMillis = null
          } else {
            _tmpStartedAtEpochMillis = _stmt.getLong(_columnIndexOfStartedAtEpochMillis)
          }
          _result =
              SmsCommandEntity(_tmpCommandId,_tmpDispatchId,_tmpEndpointId,_tmpSubscriptionId,_tmpChannel,_tmpDestination,_tmpBody,_tmpAttempt,_tmpLeaseUntil,_tmpState,_tmpReceivedAtEpochMillis,_tmpStartedAtEpochMillis)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a Flow that runs the count when collected and again each time a write invalidates
   * sms_commands, so the value drops as commands become TERMINAL. For example, rows in states
   * RECEIVED, SENDING and TERMINAL give 2.
   */
  public override fun observePendingCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM sms_commands WHERE state != 'TERMINAL'"
    return createFlow(__db, false, arrayOf("sms_commands")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // COUNT(*) is read from its single column at index 0 and narrowed to Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every attachment of the command, or an empty list when it has none. attachmentId is
   * text, so rows are ordered by string comparison: ids 10 and 9 come back as 10, then 9.
   */
  public override suspend fun attachments(commandId: String): List<CommandAttachmentEntity> {
    val _sql: String = "SELECT * FROM command_attachments WHERE commandId = ? ORDER BY attachmentId"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, commandId)
        val _columnIndexOfCommandId: Int = getColumnIndexOrThrow(_stmt, "commandId")
        val _columnIndexOfAttachmentId: Int = getColumnIndexOrThrow(_stmt, "attachmentId")
        val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "contentType")
        val _columnIndexOfByteSize: Int = getColumnIndexOrThrow(_stmt, "byteSize")
        val _columnIndexOfSha256: Int = getColumnIndexOrThrow(_stmt, "sha256")
        val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
        val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
        val _columnIndexOfRemotePath: Int = getColumnIndexOrThrow(_stmt, "remotePath")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _result: MutableList<CommandAttachmentEntity> = mutableListOf()
        // Unlike the single-row queries, this loop steps until no rows remain and adds one entity
        // per row.
        while (_stmt.step()) {
          val _item: CommandAttachmentEntity
          val _tmpCommandId: String
          _tmpCommandId = _stmt.getText(_columnIndexOfCommandId)
          val _tmpAttachmentId: String
          _tmpAttachmentId = _stmt.getText(_columnIndexOfAttachmentId)
          val _tmpContentType: String
          _tmpContentType = _stmt.getText(_columnIndexOfContentType)
          val _tmpByteSize: Long
          _tmpByteSize = _stmt.getLong(_columnIndexOfByteSize)
          val _tmpSha256: String
          _tmpSha256 = _stmt.getText(_columnIndexOfSha256)
          val _tmpWidth: Int?
          if (_stmt.isNull(_columnIndexOfWidth)) {
            _tmpWidth = null
          } else {
            _tmpWidth = _stmt.getLong(_columnIndexOfWidth).toInt()
          }
          val _tmpHeight: Int?
          if (_stmt.isNull(_columnIndexOfHeight)) {
            _tmpHeight = null
          } else {
            _tmpHeight = _stmt.getLong(_columnIndexOfHeight).toInt()
          }
          val _tmpRemotePath: String
          _tmpRemotePath = _stmt.getText(_columnIndexOfRemotePath)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          _item =
              CommandAttachmentEntity(_tmpCommandId,_tmpAttachmentId,_tmpContentType,_tmpByteSize,_tmpSha256,_tmpWidth,_tmpHeight,_tmpRemotePath,_tmpLocalPath)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Claims a command by moving it from RECEIVED to SENDING and recording startedAt, all in one
   * guarded update inside a transaction.
   */
  public override suspend fun markSending(commandId: String, startedAt: Long): Int {
    // trimMargin strips the leading margin markers; the remaining whitespace and line breaks do
    // not affect the SQL.
    val _sql: String = """
        |
        |      UPDATE sms_commands
        |      SET state = 'SENDING', startedAtEpochMillis = ?
        |      WHERE commandId = ? AND state = 'RECEIVED'
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Parameters are bound in placeholder order, startedAt first and then commandId, matching
        // the SET clause before the WHERE clause.
        _stmt.bindLong(_argIndex, startedAt)
        _argIndex = 2
        _stmt.bindText(_argIndex, commandId)
        _stmt.step()
        // Reports how many rows the update changed. It is 1 when the command was RECEIVED and is
        // now SENDING, and 0 when the command did not exist or was in another state, so a second
        // claim on the same command gets 0.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets TERMINAL with no guard on the current state, so it works the same from RECEIVED, SENDING
   * or TERMINAL. An unknown commandId changes nothing and raises no error, and since nothing is
   * returned, callers cannot tell whether a row matched.
   */
  public override suspend fun markTerminal(commandId: String): Unit {
    val _sql: String = "UPDATE sms_commands SET state = 'TERMINAL' WHERE commandId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, commandId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every field here maps straight to text, integer or NULL
     * without a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
