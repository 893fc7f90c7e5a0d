package ovh.simplyconnect.gateway.data.identity

/**
 * Exact subscription match wins; otherwise a lone endpoint is used, and several non-matching give
 * null.
 */
fun resolveEndpoint(
    endpoints: List<StoredEndpoint>,
    subscriptionId: String,
): StoredEndpoint? = endpoints.firstOrNull { it.subscriptionId == subscriptionId } ?: endpoints.singleOrNull()
