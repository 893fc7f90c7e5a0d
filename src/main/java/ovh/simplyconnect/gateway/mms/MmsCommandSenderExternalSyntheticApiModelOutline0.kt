/*
 * Static helpers named m: one casts an object to a USSD response callback, and another builds a
 * notification channel.
 */
package ovh.simplyconnect.gateway.mms

import android.app.NotificationChannel
import android.telephony.TelephonyManager

object MmsCommandSenderExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun m(callback: Any): TelephonyManager.UssdResponseCallback = callback as TelephonyManager.UssdResponseCallback

    @JvmStatic
    fun m(id: String?, name: CharSequence?, importance: Int): NotificationChannel = NotificationChannel(id, name, importance)

    @JvmStatic
    fun m() {
    }
}
