package ovh.simplyconnect.gateway.domain

import java.io.IOException

/**
 * Uploads each item, continuing past IOException failures. Once every
 * item has been tried, the first failure is rethrown. A call with no
 * items does nothing.
 */
internal suspend fun <T> uploadBestEffort(items: Iterable<T>, upload: suspend (T) -> Unit) {
    // Only the first failure is kept and rethrown; later IOExceptions are dropped.
    var firstError: IOException? = null
    for (item in items) {
        try {
            // Anything other than IOException stops the loop at once, leaving later items untried.
            upload(item)
        } catch (e: IOException) {
            if (firstError == null) firstError = e
        }
    }
    firstError?.let { throw it }
}
