package com.drameno.spotifywallpaper.ui.screens

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import com.drameno.spotifywallpaper.ui.components.TopBarWithElevationScroll
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

class MainTopBarContent(
    private val titleId: Ref.IntRef,
    private val scrollState: LazyListState,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
) {
    @ExperimentalAnimationApi
    @ExperimentalMaterialApi
    @Composable
    operator fun invoke() {
        // titleId.element is read only when this recomposes. Ref.IntRef is not observable, so
        // changing it alone does not refresh the title.
        TopBarWithElevationScroll(titleId = titleId.element, scrollState) {
            // Every action except 1 opens the bottom sheet
            if (it != 1) {
                // show() suspends, so it runs in the given scope rather than in the click handler.
                scope.launch { sheetState.show() }
            }
        }
    }
}
