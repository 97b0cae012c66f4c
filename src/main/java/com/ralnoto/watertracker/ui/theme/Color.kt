/*
 * Fixed ARGB color constants that Theme.kt combines into its light and dark Material color
 * schemes.
 */
package com.ralnoto.watertracker.ui.theme

import androidx.compose.ui.graphics.Color

val Blue40 = Color(0xFF006C94)
val Blue80 = Color(0xFF78D1FF)
val Teal40 = Color(0xFF006A60)
val Teal80 = Color(0xFF66DBCB)
val SkySurface = Color(0xFFE6F3F8)
val NightSurface = Color(0xFF1A2024)
