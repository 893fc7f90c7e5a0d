/*
 * Wraps one gateway sync pass in a Hilt-injected WorkManager job and maps how it ends to a work
 * result.
 */
package ovh.simplyconnect.gateway.sync

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.io.IOException

@HiltWorker
class GatewaySyncWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted parameters: WorkerParameters,
    private val runner: GatewaySyncRunner
) : CoroutineWorker(context, parameters) {

    /**
     * An IOException asks for a retry under the request's backoff, a SecurityException ends the
     * run as failed, and any other exception is not caught here.
     */
    override suspend fun doWork(): Result = try {
        runner.runOnce()
        Result.success()
    } catch (_: IOException) {
        Result.retry()
    } catch (_: SecurityException) {
        Result.failure()
    }
}
