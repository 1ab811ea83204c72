/*
 * Builds a fixed dark color scheme and a theme composable that applies it, then makes the scheme's
 * primary color the default content color for everything composed inside the theme.
 */
package best.vanish.music.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color

/**
 * Only a dark scheme is defined; any color role not listed keeps the darkColorScheme default.
 */
val VanishColors = darkColorScheme(
    primary = Color(0xFF78F7D3),
    onPrimary = Color(0xFF05231C),
    secondary = Color(0xFFFF7AB6),
    onSecondary = Color(0xFF310518),
    tertiary = Color(0xFFFFD166),
    background = Color(0xFF08080D),
    onBackground = Color(0xFFF7F7FB),
    surface = Color(0xFF11111B),
    onSurface = Color(0xFF78F7D3),
    surfaceVariant = Color(0xFF242436),
    onSurfaceVariant = Color(0xFFA8F8E2),
    error = Color(0xFFFF6B6B)
)

@Composable
fun VanishMusicTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = VanishColors,
        typography = MaterialTheme.typography,
        content = {
            CompositionLocalProvider(
                LocalContentColor provides VanishColors.primary
            ) {
                content()
            }
        }
    )
}
