/*
 * Wraps composable content in MaterialTheme with the app's palette, the Typography styles and the
 * Shapes set. Two palettes are built from the Color constants, and the composable picks one as
 * noted inside it.
 */
package com.drameno.spotifywallpaper.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Colours not named here keep the darkColors defaults, so surface, error and the on-colours come
 * from the library.
 */
private val DarkColorPalette = darkColors(
    primary = Foreground,
    primaryVariant = Purple700,
    secondary = Secondary,
    background = Background
)

private val LightColorPalette = lightColors(
    primary = Purple500,
    primaryVariant = Purple700,
    secondary = Teal200,
    surface = Color(color = 0xD7BB86FC)
)

@Composable
fun SpotifyWallpaperTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable() () -> Unit) {
    // The dark palette is always used, regardless of darkTheme.
    val colors = DarkColorPalette

    MaterialTheme(
        colors = colors,
        typography = Typography,
        shapes = Shapes,
        content = content
    )
}
