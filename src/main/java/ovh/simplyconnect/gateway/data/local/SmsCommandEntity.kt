/*
 * Defines the Room row for an SMS command in table sms_commands. Rows are keyed by commandId,
 * dispatchId is unique, and state defaults to RECEIVED.
 */
package ovh.simplyconnect.gateway.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique dispatchId index turns a second row with the same dispatchId into a constraint
 * conflict.
 */
@Entity(
    tableName = "sms_commands",
    indices = [Index(value = ["dispatchId"], unique = true), Index(value = ["state", "leaseUntil"])],
)
data class SmsCommandEntity(
    @PrimaryKey val commandId: String,
    val dispatchId: String,
    val endpointId: String,
    val subscriptionId: String?,
    val channel: String = "SMS",
    val destination: String,
    val body: String,
    val attempt: Int,
    val leaseUntil: String?,
    val state: String = "RECEIVED",
    val receivedAtEpochMillis: Long = System.currentTimeMillis(),
    val startedAtEpochMillis: Long? = null,
)
