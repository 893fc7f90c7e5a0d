/*
 * Declares the Room database over four tables and exposes one DAO per table; Room generates the
 * implementations, such as DispatchEventDao_Impl behind eventDao.
 */
package ovh.simplyconnect.gateway.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [
        SmsCommandEntity::class,
        DispatchEventEntity::class,
        InboundMessageEntity::class,
        TelemetrySampleEntity::class,
    ],
    version = 3,
    exportSchema = true
)
abstract class GatewayDatabase : RoomDatabase() {
    abstract fun commandDao(): SmsCommandDao
    abstract fun eventDao(): DispatchEventDao
    abstract fun inboundDao(): InboundMessageDao
    abstract fun telemetryDao(): TelemetrySampleDao
}
