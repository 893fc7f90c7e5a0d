package ovh.simplyconnect.gateway.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["DEPRECATION", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName", "UNCHECKED_CAST", "UNNECESSARY_NOT_NULL_ASSERTION"])
public class InboundMessageDao_Impl(
  __db: RoomDatabase,
) : InboundMessageDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfInboundMessageEntity: EntityInsertAdapter<InboundMessageEntity>

  private val __insertAdapterOfInboundAttachmentEntity: EntityInsertAdapter<InboundAttachmentEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfInboundMessageEntity = object : EntityInsertAdapter<InboundMessageEntity>() {
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `inbound_messages` (`externalId`,`endpointId`,`sender`,`body`,`channel`,`receivedAt`,`uploaded`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: InboundMessageEntity) {
        statement.bindText(1, entity.externalId)
        statement.bindText(2, entity.endpointId)
        statement.bindText(3, entity.sender)
        statement.bindText(4, entity.body)
        statement.bindText(5, entity.channel)
        statement.bindText(6, entity.receivedAt)
        val _tmp: Int = if (entity.uploaded) 1 else 0
        statement.bindLong(7, _tmp.toLong())
      }
    }
    this.__insertAdapterOfInboundAttachmentEntity = object : EntityInsertAdapter<InboundAttachmentEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `inbound_attachments` (`externalId`,`attachmentId`,`contentType`,`filename`,`localPath`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: InboundAttachmentEntity) {
        statement.bindText(1, entity.externalId)
        statement.bindText(2, entity.attachmentId)
        statement.bindText(3, entity.contentType)
        statement.bindText(4, entity.filename)
        statement.bindText(5, entity.localPath)
      }
    }
  }

  public override suspend fun insert(message: InboundMessageEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfInboundMessageEntity.insertAndReturnId(_connection, message)
    _result
  }

  public override suspend fun insertAttachments(attachments: List<InboundAttachmentEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfInboundAttachmentEntity.insert(_connection, attachments)
  }

  public override suspend fun pending(limit: Int): List<InboundMessageEntity> {
    val _sql: String = "SELECT * FROM inbound_messages WHERE uploaded = 0 ORDER BY receivedAt LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfExternalId: Int = getColumnIndexOrThrow(_stmt, "externalId")
        val _columnIndexOfEndpointId: Int = getColumnIndexOrThrow(_stmt, "endpointId")
        val _columnIndexOfSender: Int = getColumnIndexOrThrow(_stmt, "sender")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfChannel: Int = getColumnIndexOrThrow(_stmt, "channel")
        val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
        val _columnIndexOfUploaded: Int = getColumnIndexOrThrow(_stmt, "uploaded")
        val _result: MutableList<InboundMessageEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: InboundMessageEntity
          val _tmpExternalId: String
          _tmpExternalId = _stmt.getText(_columnIndexOfExternalId)
          val _tmpEndpointId: String
          _tmpEndpointId = _stmt.getText(_columnIndexOfEndpointId)
          val _tmpSender: String
          _tmpSender = _stmt.getText(_columnIndexOfSender)
          val _tmpBody: String
          _tmpBody = _stmt.getText(_columnIndexOfBody)
          val _tmpChannel: String
          _tmpChannel = _stmt.getText(_columnIndexOfChannel)
          val _tmpReceivedAt: String
          _tmpReceivedAt = _stmt.getText(_columnIndexOfReceivedAt)
          val _tmpUploaded: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfUploaded).toInt()
          _tmpUploaded = _tmp != 0
          _item = InboundMessageEntity(_tmpExternalId,_tmpEndpointId,_tmpSender,_tmpBody,_tmpChannel,_tmpReceivedAt,_tmpUploaded)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observePendingCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM inbound_messages WHERE uploaded = 0"
    return createFlow(__db, false, arrayOf("inbound_messages")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun attachments(externalId: String): List<InboundAttachmentEntity> {
    val _sql: String = "SELECT * FROM inbound_attachments WHERE externalId = ? ORDER BY attachmentId"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, externalId)
        val _columnIndexOfExternalId: Int = getColumnIndexOrThrow(_stmt, "externalId")
        val _columnIndexOfAttachmentId: Int = getColumnIndexOrThrow(_stmt, "attachmentId")
        val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "contentType")
        val _columnIndexOfFilename: Int = getColumnIndexOrThrow(_stmt, "filename")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _result: MutableList<InboundAttachmentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: InboundAttachmentEntity
          val _tmpExternalId: String
          _tmpExternalId = _stmt.getText(_columnIndexOfExternalId)
          val _tmpAttachmentId: String
          _tmpAttachmentId = _stmt.getText(_columnIndexOfAttachmentId)
          val _tmpContentType: String
          _tmpContentType = _stmt.getText(_columnIndexOfContentType)
          val _tmpFilename: String
          _tmpFilename = _stmt.getText(_columnIndexOfFilename)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          _item = InboundAttachmentEntity(_tmpExternalId,_tmpAttachmentId,_tmpContentType,_tmpFilename,_tmpLocalPath)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markUploaded(externalId: String): Unit {
    val _sql: String = "UPDATE inbound_messages SET uploaded = 1 WHERE externalId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, externalId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
