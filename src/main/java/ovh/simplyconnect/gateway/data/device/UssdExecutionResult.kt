/*
 * Wraps the text response returned by running a USSD code.
 */
package ovh.simplyconnect.gateway.data.device

data class UssdExecutionResult(
    val response: String,
)
