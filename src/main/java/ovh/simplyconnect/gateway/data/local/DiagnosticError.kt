/*
 * Row shape for DispatchEventDao's error query: errorCode and occurredAt.
 */
package ovh.simplyconnect.gateway.data.local

data class DiagnosticError(
    val errorCode: String,
    val occurredAt: String,
)
