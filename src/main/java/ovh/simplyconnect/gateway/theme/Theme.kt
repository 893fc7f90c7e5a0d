/*
 * Wraps Compose content in MaterialTheme, picking a light or dark colour scheme built from the
 * brand colours and applying the shared Typography.
 */
package ovh.simplyconnect.gateway.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Only these four roles are set, and every other role keeps Material's dark default.
 */
private val DarkColorScheme = darkColorScheme(
    primary = GatewayIndigoLight,
    primaryContainer = GatewayNavy,
    secondary = GatewayCoralLight,
    tertiary = GatewayMint
)

private val LightColorScheme = lightColorScheme(
    primary = GatewayIndigo,
    primaryContainer = Color(0xFFE1E5FF),
    secondary = GatewayCoral,
    secondaryContainer = Color(0xFFFFE8E2),
    tertiary = GatewayNavy
)

@Composable
fun SimplyConnectGatewayTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
        typography = Typography,
        content = content
    )
}
