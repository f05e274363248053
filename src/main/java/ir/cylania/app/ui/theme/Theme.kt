/*
 * Builds a light Material 3 color scheme from the Cylania palette and wraps content in
 * MaterialTheme with it, so the app always gets this light scheme regardless of system setting.
 */
package ir.cylania.app.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not set here keep lightColorScheme defaults. Secondary gets the same color as primary, so
 * both render alike.
 */
private val CylaniaLightColors: ColorScheme = lightColorScheme(
    primary = CylaniaBlue, onPrimary = CylaniaSurface, primaryContainer = CylaniaSurfaceVariant,
    onPrimaryContainer = CylaniaBlueDark, secondary = CylaniaAqua, onSecondary = CylaniaSurface,
    tertiary = CylaniaMint, onTertiary = CylaniaSurface,
    background = CylaniaBackground, onBackground = CylaniaText, surface = CylaniaSurface, onSurface = CylaniaText,
    surfaceVariant = CylaniaSurfaceVariant, onSurfaceVariant = CylaniaTextMuted, error = CylaniaDanger,
    outline = CylaniaBorder
)

@Composable
fun CylaniaTheme(content: @Composable () -> Unit) {
    // All text styles come from CylaniaTypography, so app text renders in YekanBakh.
    MaterialTheme(colorScheme = CylaniaLightColors, typography = CylaniaTypography, content = content)
}
