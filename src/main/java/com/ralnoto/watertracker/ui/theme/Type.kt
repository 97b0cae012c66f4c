/*
 * Material 3 typography left at its default text styles.
 */
package com.ralnoto.watertracker.ui.theme

import androidx.compose.material3.Typography

val typography = Typography()
