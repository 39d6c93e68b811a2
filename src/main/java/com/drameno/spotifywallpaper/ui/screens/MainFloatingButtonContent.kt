/*
 * Shows a floating button with a check icon whose click hands MainActivity.ACTION_CLOSE_ACTIVITY
 * to the finishActivity callback.
 */
package com.drameno.spotifywallpaper.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.runtime.Composable
import com.drameno.spotifywallpaper.MainActivity
import com.drameno.spotifywallpaper.ui.components.Material3FloatingButton

/**
 * finishActivity receives an action code; what happens with that code is decided by whoever
 * supplies the callback.
 */
class MainFloatingButtonContent(
    private val finishActivity: (Int) -> Unit,
) {
    @Composable
    operator fun invoke() {
        Material3FloatingButton(icon = Icons.Outlined.Check) {
            // Every click calls finishActivity with ACTION_CLOSE_ACTIVITY; repeated clicks call it
            // again.
            finishActivity(MainActivity.ACTION_CLOSE_ACTIVITY)
        }
    }
}
