/*
 * Wraps app content in MaterialTheme, choosing between two fixed color schemes by the system
 * dark-mode setting.
 */
package com.ralnoto.watertracker.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The light scheme sets four roles and the dark scheme three; library defaults fill every other
 * color role.
 */
private val LightColors =
    lightColorScheme(primary = Blue40, secondary = Teal40, surface = Color(0xFFF8FAFB), surfaceVariant = SkySurface)

private val DarkColors =
    darkColorScheme(primary = Blue80, secondary = Teal80, surface = NightSurface)

@Composable
fun WaterTrackerTheme(content: @Composable () -> Unit) {
    // The dark-mode check is read during composition, so the scheme follows the system setting
    // when it changes.
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) DarkColors else LightColors,
        typography = typography,
        content = content
    )
}
