/*
 * Implements TelemetrySampleDao on Room's connection API by preparing SQLite statements directly.
 * The constructor builds one insert adapter that binds the fourteen columns of a
 * TelemetrySampleEntity in table order. The other methods prepare their SQL, bind any arguments
 * from index 1, step the statement and close it in a finally block. Reads run through
 * performSuspending as read-only without a transaction, and writes run as read-write inside a
 * transaction. observePendingCount re-runs its count whenever telemetry_samples changes.
 */
package ovh.simplyconnect.gateway.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST")
public class TelemetrySampleDao_Impl(
  __db: RoomDatabase,
) : TelemetrySampleDao {
  /**
   * Every method borrows its connections from this database.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and shared by every insert call.
   */
  private val __insertAdapterOfTelemetrySampleEntity: EntityInsertAdapter<TelemetrySampleEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfTelemetrySampleEntity = object : EntityInsertAdapter<TelemetrySampleEntity>() {
      // OR IGNORE matches the interface's IGNORE strategy: a row that would break a primary or
      // unique key is skipped with nothing written. The column order here fixes the placeholder
      // positions that bind fills.
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `telemetry_samples` (`sampleId`,`adapterFingerprint`,`observedAt`,`observedAtEpochMillis`,`batteryLevel`,`charging`,`powerSource`,`batteryTemperatureC`,`latitude`,`longitude`,`locationAccuracyM`,`locationObservedAt`,`radiosJson`,`uploaded`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholders are 1-based and follow the column list above, so adding a column shifts every
      // later index. An absent nullable field binds SQL NULL, not a default value.
      protected override fun bind(statement: SQLiteStatement, entity: TelemetrySampleEntity) {
        statement.bindText(1, entity.sampleId)
        statement.bindText(2, entity.adapterFingerprint)
        statement.bindText(3, entity.observedAt)
        statement.bindLong(4, entity.observedAtEpochMillis)
        val _tmpBatteryLevel: Int? = entity.batteryLevel
        if (_tmpBatteryLevel == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpBatteryLevel.toLong())
        }
        // true binds 1, false binds 0 and null binds SQL NULL, so a missing charging value stays
        // distinct from false.
        val _tmp: Int? = entity.charging?.let { if (it) 1 else 0 }
        if (_tmp == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmp.toLong())
        }
        val _tmpPowerSource: String? = entity.powerSource
        if (_tmpPowerSource == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPowerSource)
        }
        val _tmpBatteryTemperatureC: Double? = entity.batteryTemperatureC
        if (_tmpBatteryTemperatureC == null) {
          statement.bindNull(8)
        } else {
          statement.bindDouble(8, _tmpBatteryTemperatureC)
        }
        val _tmpLatitude: Double? = entity.latitude
        if (_tmpLatitude == null) {
          statement.bindNull(9)
        } else {
          statement.bindDouble(9, _tmpLatitude)
        }
        val _tmpLongitude: Double? = entity.longitude
        if (_tmpLongitude == null) {
          statement.bindNull(10)
        } else {
          statement.bindDouble(10, _tmpLongitude)
        }
        val _tmpLocationAccuracyM: Double? = entity.locationAccuracyM
        if (_tmpLocationAccuracyM == null) {
          statement.bindNull(11)
        } else {
          statement.bindDouble(11, _tmpLocationAccuracyM)
        }
        val _tmpLocationObservedAt: String? = entity.locationObservedAt
        if (_tmpLocationObservedAt == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpLocationObservedAt)
        }
        statement.bindText(13, entity.radiosJson)
        val _tmp_1: Int = if (entity.uploaded) 1 else 0
        statement.bindLong(14, _tmp_1.toLong())
      }
    }
  }

  /**
   * Runs as a write inside a transaction. insertAndReturnId returns the new rowid, or -1 when OR
   * IGNORE skipped a duplicate.
   */
  public override suspend fun insert(sample: TelemetrySampleEntity): Long {
    return performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfTelemetrySampleEntity.insertAndReturnId(_connection, sample)
    }
  }

  /**
   * Returns up to limit unuploaded samples, oldest observedAtEpochMillis first, so repeated calls
   * after markUploaded walk forward through the backlog. A limit of 0 gives an empty list, and
   * SQLite treats a negative LIMIT as no limit.
   */
  public override suspend fun pending(limit: Int): List<TelemetrySampleEntity> {
    val _sql: String = "SELECT * FROM telemetry_samples WHERE uploaded = 0 ORDER BY observedAtEpochMillis LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        // Columns are looked up by name once, before the loop. A missing column throws instead of
        // letting the loop read the wrong field.
        val _columnIndexOfSampleId: Int = getColumnIndexOrThrow(_stmt, "sampleId")
        val _columnIndexOfAdapterFingerprint: Int = getColumnIndexOrThrow(_stmt, "adapterFingerprint")
        val _columnIndexOfObservedAt: Int = getColumnIndexOrThrow(_stmt, "observedAt")
        val _columnIndexOfObservedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt, "observedAtEpochMillis")
        val _columnIndexOfBatteryLevel: Int = getColumnIndexOrThrow(_stmt, "batteryLevel")
        val _columnIndexOfCharging: Int = getColumnIndexOrThrow(_stmt, "charging")
        val _columnIndexOfPowerSource: Int = getColumnIndexOrThrow(_stmt, "powerSource")
        val _columnIndexOfBatteryTemperatureC: Int = getColumnIndexOrThrow(_stmt,
            "batteryTemperatureC")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfLocationAccuracyM: Int = getColumnIndexOrThrow(_stmt,
            "locationAccuracyM")
        val _columnIndexOfLocationObservedAt: Int = getColumnIndexOrThrow(_stmt,
            "locationObservedAt")
        val _columnIndexOfRadiosJson: Int = getColumnIndexOrThrow(_stmt, "radiosJson")
        val _columnIndexOfUploaded: Int = getColumnIndexOrThrow(_stmt, "uploaded")
        val _result: MutableList<TelemetrySampleEntity> = mutableListOf()
        // Each step() advances one row and returns false after the last one; an empty result
        // leaves the list empty.
        while (_stmt.step()) {
          val _item: TelemetrySampleEntity
          val _tmpSampleId: String
          _tmpSampleId = _stmt.getText(_columnIndexOfSampleId)
          val _tmpAdapterFingerprint: String
          _tmpAdapterFingerprint = _stmt.getText(_columnIndexOfAdapterFingerprint)
          val _tmpObservedAt: String
          _tmpObservedAt = _stmt.getText(_columnIndexOfObservedAt)
          val _tmpObservedAtEpochMillis: Long
          _tmpObservedAtEpochMillis = _stmt.getLong(_columnIndexOfObservedAtEpochMillis)
          val _tmpBatteryLevel: Int?
          if (_stmt.isNull(_columnIndexOfBatteryLevel)) {
            _tmpBatteryLevel = null
          } else {
            // The value is stored as a 64-bit integer and narrowed to Int, so an out-of-range
            // value keeps only its low 32 bits.
            _tmpBatteryLevel = _stmt.getLong(_columnIndexOfBatteryLevel).toInt()
          }
          val _tmpCharging: Boolean?
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfCharging)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfCharging).toInt()
          }
          // Reverses the bind mapping: NULL gives null, 0 gives false, and any other integer, such
          // as 1 or 2, gives true.
          _tmpCharging = _tmp?.let { it != 0 }
          val _tmpPowerSource: String?
          if (_stmt.isNull(_columnIndexOfPowerSource)) {
            _tmpPowerSource = null
          } else {
            _tmpPowerSource = _stmt.getText(_columnIndexOfPowerSource)
          }
          val _tmpBatteryTemperatureC: Double?
          if (_stmt.isNull(_columnIndexOfBatteryTemperatureC)) {
            _tmpBatteryTemperatureC = null
          } else {
            _tmpBatteryTemperatureC = _stmt.getDouble(_columnIndexOfBatteryTemperatureC)
          }
          val _tmpLatitude: Double?
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null
          } else {
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          }
          val _tmpLongitude: Double?
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null
          } else {
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          }
          val _tmpLocationAccuracyM: Double?
          if (_stmt.isNull(_columnIndexOfLocationAccuracyM)) {
            _tmpLocationAccuracyM = null
          } else {
            _tmpLocationAccuracyM = _stmt.getDouble(_columnIndexOfLocationAccuracyM)
          }
          val _tmpLocationObservedAt: String?
          if (_stmt.isNull(_columnIndexOfLocationObservedAt)) {
            _tmpLocationObservedAt = null
          } else {
            _tmpLocationObservedAt = _stmt.getText(_columnIndexOfLocationObservedAt)
          }
          val _tmpRadiosJson: String
          _tmpRadiosJson = _stmt.getText(_columnIndexOfRadiosJson)
          val _tmpUploaded: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfUploaded).toInt()
          // Uses the same nonzero rule as charging, with no null case because the column is read
          // as non-null.
          _tmpUploaded = _tmp_1 != 0
          _item = TelemetrySampleEntity(sampleId = _tmpSampleId,
              adapterFingerprint = _tmpAdapterFingerprint, observedAt = _tmpObservedAt,
              observedAtEpochMillis = _tmpObservedAtEpochMillis, batteryLevel = _tmpBatteryLevel,
              charging = _tmpCharging, powerSource = _tmpPowerSource,
              batteryTemperatureC = _tmpBatteryTemperatureC, latitude = _tmpLatitude,
              longitude = _tmpLongitude, locationAccuracyM = _tmpLocationAccuracyM,
              locationObservedAt = _tmpLocationObservedAt, radiosJson = _tmpRadiosJson,
              uploaded = _tmpUploaded)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or read throws.
        _stmt.close()
      }
    }
  }

  /**
   * MAX over an empty table still yields one row holding NULL, so an empty table returns null
   * rather than 0.
   */
  public override suspend fun latestObservedAtEpochMillis(): Long? {
    val _sql: String = "SELECT MAX(observedAtEpochMillis) FROM telemetry_samples"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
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
   * Emits the number of unuploaded rows and emits again each time Room sees telemetry_samples
   * change, for example after insert, markUploaded or pruneUploaded.
   */
  public override fun observePendingCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM telemetry_samples WHERE uploaded = 0"
    // false runs the count outside a transaction. The table array names what Room watches for
    // invalidation.
    return createFlow(__db, false, arrayOf("telemetry_samples")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          // COUNT(*) returns one row even for an empty table, so 0 here is only a fallback for
          // when step() yields nothing.
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The length of the IN list depends on the argument, so the SQL is built on each call with one
   * placeholder per id; three ids build IN (?,?,?).
   */
  public override suspend fun markUploaded(sampleIds: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE telemetry_samples SET uploaded = 1 WHERE sampleId IN (")
    val _inputSize: Int = sampleIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Ids bind in list order starting at 1, matching the placeholders. A duplicate id binds
        // twice, but its row is updated once.
        for (_item: String in sampleIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // One step() executes the UPDATE, which returns no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes only rows already marked uploaded whose observedAtEpochMillis is strictly below
   * cutoff. Pending samples survive however old they are, and a row exactly at cutoff is kept.
   */
  public override suspend fun pruneUploaded(cutoff: Long) {
    val _sql: String = "DELETE FROM telemetry_samples WHERE uploaded = 1 AND observedAtEpochMillis < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cutoff)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists no type converters, because every column maps to a String, a number or a Boolean that is
   * converted inline.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
