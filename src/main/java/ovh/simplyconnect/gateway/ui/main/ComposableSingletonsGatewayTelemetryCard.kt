package ovh.simplyconnect.gateway.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Button labels for the telemetry card, kept as single instances so recomposition reuses them
 * rather than rebuilding the lambdas.
 */
internal object `ComposableSingletons$GatewayTelemetryCardKt` {
    val `lambda$1429066230`: @Composable RowScope.() -> Unit = { Text("Enable location telemetry") }

    val `lambda$948908717`: @Composable RowScope.() -> Unit = { Text("Allow background location") }
}
