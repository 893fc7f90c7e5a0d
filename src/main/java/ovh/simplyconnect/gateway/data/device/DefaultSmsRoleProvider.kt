/*
 * Checks and requests the default SMS app status for this package. On Android 10 (Q) and later it
 * goes through RoleManager's SMS role; on earlier versions it compares the system's default SMS
 * package with this package and uses the change-default intent. isHeld reports the current state,
 * and requestIntent builds the intent a caller must launch so the user can grant it.
 */
package ovh.simplyconnect.gateway.data.device

import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Telephony
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DefaultSmsRoleProvider @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    fun isHeld(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.getSystemService(RoleManager::class.java).isRoleHeld(RoleManager.ROLE_SMS)
        } else {
            Telephony.Sms.getDefaultSmsPackage(context) == context.packageName
        }

    fun requestIntent(): Intent =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.getSystemService(RoleManager::class.java).createRequestRoleIntent(RoleManager.ROLE_SMS)
        } else {
            Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT)
                .putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.packageName)
        }
}
