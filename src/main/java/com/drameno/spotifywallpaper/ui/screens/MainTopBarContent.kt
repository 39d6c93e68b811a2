/*
 * Draws the top bar, whose elevation follows the lazy list scroll state, and turns its action
 * codes into bottom sheet openings.
 */
package com.drameno.spotifywallpaper.ui.screens

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import com.drameno.spotifywallpaper.ui.components.TopBarWithElevationScroll
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MainTopBarContent(
    private val titleId: Int,
    private val scrollState: LazyListState,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
) {
    @ExperimentalAnimationApi
    @ExperimentalMaterialApi
    @Composable
    operator fun invoke() {
        TopBarWithElevationScroll(titleId = titleId, scrollState) {
            // Every action except 1 opens the bottom sheet
            if (it != 1) {
                // show() is a suspend function, so it runs in a coroutine launched on the supplied
                // scope instead of inside the click callback; each qualifying click launches a new
                // one.
                scope.launch { sheetState.show() }
            }
        }
    }
}
