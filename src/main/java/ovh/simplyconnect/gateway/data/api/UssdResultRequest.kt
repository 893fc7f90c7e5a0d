/*
 * Serializable result body with a required status and optional response, follow-up flag and error
 * details.
 */
package ovh.simplyconnect.gateway.data.api

import kotlinx.serialization.Serializable

@Serializable
data class UssdResultRequest(
    val status: String,
    val response: String? = null,
    val furtherActionRequired: Boolean? = null,
    val errorCode: String? = null,
    val errorDetail: String? = null,
)
