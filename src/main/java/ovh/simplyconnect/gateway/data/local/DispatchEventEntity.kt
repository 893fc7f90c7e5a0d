/*
 * Describes one row of dispatch_events: an event keyed by eventId and tied to a command, with
 * optional segment, reference and error details.
 */
package ovh.simplyconnect.gateway.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "dispatch_events")
data class DispatchEventEntity(
    @PrimaryKey val eventId: String,
    val commandId: String,
    val type: String,
    val segmentIndex: Int?,
    val totalSegments: Int?,
    val providerReference: String?,
    val errorCode: String?,
    val occurredAt: String,
    val uploaded: Boolean = false,
)
