/*
 * Wraps composable content in a Material 3 theme built from the Wall palette: a dark colour
 * scheme, rounded shapes and default typography.
 */
package org.ixverel.wall.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * Each on-container colour is the base accent, so content on a tinted container shows in the full
 * accent; onTertiary and onError are black against those bright tones.
 */
private val DarkColorScheme = darkColorScheme(
    primary = WallPrimary,
    onPrimary = WallOnPrimary,
    primaryContainer = WallPrimaryContainer,
    onPrimaryContainer = WallPrimary,
    secondary = WallSecondary,
    onSecondary = WallOnSecondary,
    secondaryContainer = WallSecondaryContainer,
    onSecondaryContainer = WallSecondary,
    tertiary = WallTertiary,
    onTertiary = Black,
    tertiaryContainer = WallTertiaryContainer,
    onTertiaryContainer = WallTertiary,
    background = WallBackground,
    onBackground = WallText,
    surface = WallSurface,
    onSurface = WallText,
    surfaceVariant = WallCard,
    onSurfaceVariant = WallMuted,
    error = WallError,
    onError = Black,
    errorContainer = WallErrorContainer,
    onErrorContainer = WallError,
    outline = WallBorder,
)

/**
 * Radii grow 8, 16 and 24 dp; unset sizes keep Material defaults.
 */
private val AppShapes = Shapes(
    small = RoundedCornerShape(8.dp),
    medium = RoundedCornerShape(16.dp),
    large = RoundedCornerShape(24.dp),
)

@Composable
fun WallTheme(content: @Composable () -> Unit) {
    // The scheme is fixed dark, whatever the system setting.
    MaterialTheme(
        colorScheme = DarkColorScheme,
        typography = Typography(),
        shapes = AppShapes,
        content = content,
    )
}
