package ovh.simplyconnect.gateway.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each value is a stateless composable label held once here, so the card passes the same lambda
 * instance on every recomposition instead of allocating a new one. Labels are fixed strings.
 */
internal object `ComposableSingletons$GatewayConnectionCardKt` {
    /**
     * Receiver is RowScope, so this fits a button-style content slot; the SIM-number hint below
     * has no receiver.
     */
    val `lambda$2106327616`: @Composable RowScope.() -> Unit = { Text("Enable reliable MMS") }

    val `lambda$1471454060`: @Composable () -> Unit = { Text("Enter the number if Android cannot read it from the SIM") }

    val `lambda$-1814396358`: @Composable RowScope.() -> Unit = { Text("Detect SIM again") }

    val `lambda$765733553`: @Composable RowScope.() -> Unit = { Text("Update SIM information") }

    val `lambda$197761330`: @Composable RowScope.() -> Unit = { Text("Disconnect gateway") }
}
