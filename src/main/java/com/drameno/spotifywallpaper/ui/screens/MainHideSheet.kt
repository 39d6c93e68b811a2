/*
 * Hides the given modal bottom sheet; invoke is a suspend function, so it must be called from a
 * coroutine.
 */
package com.drameno.spotifywallpaper.ui.screens

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState

class MainHideSheet(
    private val sheetState: ModalBottomSheetState,
) {
    @ExperimentalAnimationApi
    @ExperimentalMaterialApi
    suspend operator fun invoke() {
        sheetState.hide()
    }
}
