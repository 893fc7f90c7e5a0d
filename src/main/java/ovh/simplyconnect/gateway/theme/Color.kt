/*
 * Brand colours as fully opaque ARGB values, used by the light and dark colour schemes.
 */
package ovh.simplyconnect.gateway.theme

import androidx.compose.ui.graphics.Color

val GatewayIndigo = Color(0xFF4C5FD7)
val GatewayIndigoLight = Color(0xFFBBC4FF)
val GatewayNavy = Color(0xFF27315F)
val GatewayCoral = Color(0xFFFF8566)
val GatewayCoralLight = Color(0xFFFFDAD0)
val GatewayMint = Color(0xFFC8FFF1)
