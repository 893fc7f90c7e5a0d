/*
 * One inbound message row keyed by externalId, where uploaded stays false until markUploaded sets
 * it.
 */
package ovh.simplyconnect.gateway.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "inbound_messages")
data class InboundMessageEntity(@PrimaryKey val externalId: String, val endpointId: String, val sender: String, val body: String, val channel: String = "SMS", val receivedAt: String, val uploaded: Boolean = false)
