package ir.cylania.app.ui.theme

import androidx.compose.ui.graphics.Color

val CylaniaBlue = Color(0xFF1769DC)
val CylaniaBlueDark = Color(0xFF153759)
/**
 * This has the same value as CylaniaBlue, so secondary and primary render in one color.
 */
val CylaniaAqua = Color(0xFF1769DC)
val CylaniaMint = Color(0xFF286347)
val CylaniaBackground = Color(0xFFF7F9FD)
val CylaniaSurface = Color(0xFFFFFFFF)
val CylaniaSurfaceVariant = Color(0xFFEAF2FF)
val CylaniaText = Color(0xFF172C47)
val CylaniaTextMuted = Color(0xFF67758A)
val CylaniaDanger = Color(0xFFB93838)
val CylaniaWarning = Color(0xFF936311)
val CylaniaBorder = Color(0xFFE4EAF2)
