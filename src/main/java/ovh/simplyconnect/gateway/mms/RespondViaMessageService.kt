/*
 * A Service that allows no binding, because onBind always returns null.
 */
package ovh.simplyconnect.gateway.mms

import android.app.Service
import android.content.Intent
import android.os.IBinder

class RespondViaMessageService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
