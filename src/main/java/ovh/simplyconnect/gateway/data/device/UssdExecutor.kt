/*
 * Sends a USSD code through the Android telephony API and turns its asynchronous callback into one
 * suspending call that returns a Result. The caller gets a success with the network's response
 * text, or a failure when the OS is older than Android 8.0, when the network reports a failure
 * code, or when sending throws SecurityException or IllegalArgumentException.
 */
package ovh.simplyconnect.gateway.data.device

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import android.content.Context

@Singleton
class UssdExecutor @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    @Suppress("DEPRECATION")
    suspend fun execute(subscriptionId: String?, code: String): Result<UssdExecutionResult> {
        // sendUssdRequest and UssdResponseCallback exist only from API level 26 (Android 8.0), so
        // older devices fail early.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return Result.failure(IllegalStateException("USSD requires Android 8.0 or newer"))
        }
        val telephony = context.getSystemService(TelephonyManager::class.java)
        // Falls back to the default manager when the subscription id is absent or not numeric.
        val target = subscriptionId?.toIntOrNull()?.let(telephony::createForSubscriptionId) ?: telephony
        // Every resume checks isActive, so a callback that arrives after the coroutine was
        // cancelled, or after an earlier outcome, does not resume the continuation a second time.
        return suspendCancellableCoroutine { continuation ->
            val callback = object : TelephonyManager.UssdResponseCallback() {
                override fun onReceiveUssdResponse(
                    telephonyManager: TelephonyManager,
                    request: String,
                    response: CharSequence,
                ) {
                    if (continuation.isActive) continuation.resume(Result.success(UssdExecutionResult(response.toString())))
                }

                override fun onReceiveUssdResponseFailed(
                    telephonyManager: TelephonyManager,
                    request: String,
                    failureCode: Int,
                ) {
                    if (continuation.isActive) {
                        continuation.resume(Result.failure(IllegalStateException("The mobile network rejected USSD ($failureCode)")))
                    }
                }
            }
            try {
                // Callbacks are posted to the main looper, so both callback methods run on the
                // main thread.
                target.sendUssdRequest(code, callback, Handler(Looper.getMainLooper()))
            } catch (error: SecurityException) {
                if (continuation.isActive) continuation.resume(Result.failure(error))
            } catch (error: IllegalArgumentException) {
                if (continuation.isActive) continuation.resume(Result.failure(error))
            }
        }
    }
}
