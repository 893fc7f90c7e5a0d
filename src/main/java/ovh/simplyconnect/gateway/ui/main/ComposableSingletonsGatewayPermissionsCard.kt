package ovh.simplyconnect.gateway.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Button labels for the permissions card, kept as single instances so recomposition reuses them
 * rather than rebuilding the lambdas.
 */
internal object `ComposableSingletons$GatewayPermissionsCardKt` {
    val `lambda$-633353246`: @Composable RowScope.() -> Unit = { Text("Grant required permissions") }

    val `lambda$278062235`: @Composable RowScope.() -> Unit = { Text("Open Android app settings") }
}
