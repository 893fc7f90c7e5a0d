/*
 * Stores and reads dispatch events through Room's connection API. One insert adapter writes whole
 * rows. The suspending methods run single queries or updates through performSuspending, and the
 * observe methods wrap queries in Flows that re-run when their named tables change. Columns map
 * one to one onto DispatchEventEntity: nullable integers and strings go to and from SQL NULL, and
 * the uploaded flag is stored as 0 or 1. pending and markUploaded work as a pair: callers read the
 * oldest unuploaded rows, then flag each by eventId so it leaves later pending reads and the
 * pending count.
 */
package ovh.simplyconnect.gateway.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class DispatchEventDao_Impl(
  __db: RoomDatabase,
) : DispatchEventDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insert; it holds both the SQL and the per-column
   * binding for one full row.
   */
  private val __insertAdapterOfDispatchEventEntity: EntityInsertAdapter<DispatchEventEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfDispatchEventEntity = object : EntityInsertAdapter<DispatchEventEntity>()
        {
        // OR IGNORE skips an event whose eventId already exists instead of replacing it or
        // throwing, so re-inserting an event leaves the stored copy, including its uploaded flag,
        // untouched.
        protected override fun createQuery(): String =
            "INSERT OR IGNORE INTO `dispatch_events` (`eventId`,`commandId`,`type`,`segmentIndex`,`totalSegments`,`providerReference`,`errorCode`,`occurredAt`,`uploaded`) VALUES (?,?,?,?,?,?,?,?,?)"

        // Placeholder indexes are 1-based and follow the column list order in the query above, so
        // adding or moving a column means changing both together.
        protected override fun bind(statement: SQLiteStatement, entity: DispatchEventEntity) {
          statement.bindText(1, entity.eventId)
          statement.bindText(2, entity.commandId)
          statement.bindText(3, entity.type)
          val _tmpSegmentIndex: Int? = entity.segmentIndex
          if (_tmpSegmentIndex == null) {
            statement.bindNull(4)
          } else {
            statement.bindLong(4, _tmpSegmentIndex.toLong())
          }
          val _tmpTotalSegments: Int? = entity.totalSegments
          if (_tmpTotalSegments == null) {
            statement.bindNull(5)
          } else {
            statement.bindLong(5, _tmpTotalSegments.toLong())
          }
          val _tmpProviderReference: String? = entity.providerReference
          if (_tmpProviderReference == null) {
            statement.bindNull(6)
          } else {
            statement.bindText(6, _tmpProviderReference)
          }
          val _tmpErrorCode: String? = entity.errorCode
          if (_tmpErrorCode == null) {
            statement.bindNull(7)
          } else {
            statement.bindText(7, _tmpErrorCode)
          }
          statement.bindText(8, entity.occurredAt)
          // SQLite has no boolean type, so uploaded is stored as 1 or 0; the uploaded = 0 filters
          // and the update in markUploaded depend on these two values.
          val _tmp: Int = if (entity.uploaded) 1 else 0
          statement.bindLong(9, _tmp.toLong())
        }
      }
  }

  /**
   * The arguments mean not read-only and inside a transaction; insertAndReturnId gives the new
   * rowid, or -1 when OR IGNORE skipped a duplicate eventId.
   */
  public override suspend fun insert(event: DispatchEventEntity): Long = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfDispatchEventEntity.insertAndReturnId(_connection, event)
  }

  /**
   * Returns at most limit unuploaded events, oldest first; occurredAt is text, so rows sort by
   * string comparison, and that matches time order only if every stored timestamp uses one
   * sortable format.
   */
  public override suspend fun pending(limit: Int): List<DispatchEventEntity> {
    val _sql: String = "SELECT * FROM dispatch_events WHERE uploaded = 0 ORDER BY occurredAt LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        // SELECT * gives no fixed column order, so each position is looked up by name once per
        // query; a missing column throws before any row is read.
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfCommandId: Int = getColumnIndexOrThrow(_stmt, "commandId")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSegmentIndex: Int = getColumnIndexOrThrow(_stmt, "segmentIndex")
        val _columnIndexOfTotalSegments: Int = getColumnIndexOrThrow(_stmt, "totalSegments")
        val _columnIndexOfProviderReference: Int = getColumnIndexOrThrow(_stmt, "providerReference")
        val _columnIndexOfErrorCode: Int = getColumnIndexOrThrow(_stmt, "errorCode")
        val _columnIndexOfOccurredAt: Int = getColumnIndexOrThrow(_stmt, "occurredAt")
        val _columnIndexOfUploaded: Int = getColumnIndexOrThrow(_stmt, "uploaded")
        val _result: MutableList<DispatchEventEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DispatchEventEntity
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpCommandId: String
          _tmpCommandId = _stmt.getText(_columnIndexOfCommandId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpSegmentIndex: Int?
          if (_stmt.isNull(_columnIndexOfSegmentIndex)) {
            _tmpSegmentIndex = null
          } else {
            _tmpSegmentIndex = _stmt.getLong(_columnIndexOfSegmentIndex).toInt()
          }
          val _tmpTotalSegments: Int?
          if (_stmt.isNull(_columnIndexOfTotalSegments)) {
            _tmpTotalSegments = null
          } else {
            _tmpTotalSegments = _stmt.getLong(_columnIndexOfTotalSegments).toInt()
          }
          val _tmpProviderReference: String?
          if (_stmt.isNull(_columnIndexOfProviderReference)) {
            _tmpProviderReference = null
          } else {
            _tmpProviderReference = _stmt.getText(_columnIndexOfProviderReference)
          }
          val _tmpErrorCode: String?
          if (_stmt.isNull(_columnIndexOfErrorCode)) {
            _tmpErrorCode = null
          } else {
            _tmpErrorCode = _stmt.getText(_columnIndexOfErrorCode)
          }
          val _tmpOccurredAt: String
          _tmpOccurredAt = _stmt.getText(_columnIndexOfOccurredAt)
          val _tmpUploaded: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfUploaded).toInt()
          // Any non-zero stored value reads as true, not only 1.
          _tmpUploaded = _tmp != 0
          _item = DispatchEventEntity(_tmpEventId,_tmpCommandId,_tmpType,_tmpSegmentIndex,_tmpTotalSegments,_tmpProviderReference,_tmpErrorCode,_tmpOccurredAt,_tmpUploaded)
          _result.add(_item)
        }
        // An empty list is returned when nothing is pending or limit is 0.
        _result
      } finally {
        // Closing in finally releases the prepared statement even when binding or reading throws.
        _stmt.close()
      }
    }
  }

  /**
   * Both arguments must match exactly; for example, a command with two rows of the given type and
   * one row of another type yields 2.
   */
  public override suspend fun count(commandId: String, type: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM dispatch_events WHERE commandId = ? AND type = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, commandId)
        _argIndex = 2
        _stmt.bindText(_argIndex, type)
        val _result: Int
        // COUNT(*) always produces one row, so the 0 branch is only a fallback.
        if (_stmt.step()) {
          val _tmp: Int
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
   * The first flag means no transaction; the Flow re-runs the count whenever dispatch_events is
   * written, so both inserts and markUploaded push a new value.
   */
  public override fun observePendingCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM dispatch_events WHERE uploaded = 0"
    return createFlow(__db, false, arrayOf("dispatch_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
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
   * Emits the newest non-null errorCode among events whose command has channel MMS, or null when
   * there is none.
   */
  public override fun observeLatestMmsError(): Flow<String?> {
    val _sql: String =
        "\n      SELECT event.errorCode\n      FROM dispatch_events AS event\n      INNER JOIN sms_commands AS command ON command.commandId = event.commandId\n      WHERE command.channel = 'MMS' AND event.errorCode IS NOT NULL\n      ORDER BY event.occurredAt DESC\n      LIMIT 1\n    "
    // Both tables are watched because the result changes when a new event is added or when a
    // command's channel changes.
    return createFlow(__db, false, arrayOf("dispatch_events", "sms_commands")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: String?
        if (_stmt.step()) {
          val _tmp: String?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(0)
          }
          _result = _tmp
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
   * Emits up to limit errors, newest first, as pairs of error code and time.
   */
  public override fun observeRecentErrors(limit: Int): Flow<List<DiagnosticError>> {
    val _sql: String =
        "\n      SELECT errorCode, occurredAt\n      FROM dispatch_events\n      WHERE errorCode IS NOT NULL\n      ORDER BY occurredAt DESC\n      LIMIT ?\n    "
    return createFlow(__db, false, arrayOf("dispatch_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        val _result: MutableList<DiagnosticError> = mutableListOf()
        while (_stmt.step()) {
          val _item: DiagnosticError
          val _tmpErrorCode: String
          // Columns are read by position, 0 for errorCode and 1 for occurredAt, in SELECT list
          // order; the IS NOT NULL filter is what lets the error code be read as non-null text.
          _tmpErrorCode = _stmt.getText(0)
          val _tmpOccurredAt: String
          _tmpOccurredAt = _stmt.getText(1)
          _item = DiagnosticError(_tmpErrorCode,_tmpOccurredAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs as a write in a transaction; an unknown eventId matches no row and changes nothing, and
   * calling it twice has the same effect as calling it once.
   */
  public override suspend fun markUploaded(eventId: String) {
    val _sql: String = "UPDATE dispatch_events SET uploaded = 1 WHERE eventId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, eventId)
        // A single step executes the update; there is no result row to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Every column is a plain string, integer or boolean, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
