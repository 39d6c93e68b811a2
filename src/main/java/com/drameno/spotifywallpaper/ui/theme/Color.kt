/*
 * Colour constants for the theme palettes, each an ARGB Long whose alpha byte is FF, so fully
 * opaque.
 */
package com.drameno.spotifywallpaper.ui.theme

import androidx.compose.ui.graphics.Color

val Purple200 = Color(0xFFBB86FC)
val Purple500 = Color(0xFF6200EE)
val Purple700 = Color(0xFF3700B3)
val Teal200 = Color(0xFF03DAC5)
val Foreground = Color(0xFF171417)
val Background = Color(0xFF211F22)

val Secondary = Color(0xFF07C166)
