package ovh.simplyconnect.gateway.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared, allocation-free labels for the disconnect confirmation dialog. Changing a text here
 * changes it wherever that lambda is used.
 */
internal object `ComposableSingletons$GatewayDialogsKt` {
    val `lambda$-27050982`: @Composable RowScope.() -> Unit = { Text("Disconnect") }

    val `lambda$-183031524`: @Composable RowScope.() -> Unit = { Text("Cancel") }

    val `lambda$1906943521`: @Composable () -> Unit = { Text("Disconnect this gateway?") }

    /**
     * Body text promises three effects of disconnecting; keep it in step with what disconnect
     * actually does.
     */
    val `lambda$1828953250`: @Composable () -> Unit = { Text("This stops SMS processing, revokes this phone on the server and removes its local gateway data.") }
}
