/*
 * Draws two header bars for Compose screens that share one layout: a full-width box holding a
 * start-aligned icon button and a bold title from TitleApp, centered across the whole bar.
 * TopBarWithElevationScroll watches a LazyListState and raises its surface once the list has
 * scrolled past a threshold. Its up-arrow button calls the caller's callback with 0. TopBar
 * instead paints a primary-colored background and shows a back arrow that calls a callback with no
 * argument.
 */
package com.drameno.spotifywallpaper.ui.components

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Scroll offset of the first visible item beyond which [TopBarWithElevationScroll]
 * shows its elevation.
 */
private val ElevationThreshold = 12.dp

@Composable
fun TopBarWithElevationScroll(@StringRes titleId: Int, scrollState: LazyListState,
                              function: (Int) -> Unit)
{
    // Converts the dp threshold to pixels at the current density, because
    // firstVisibleItemScrollOffset is measured in pixels. For example, at density 2.0, 12.dp
    // becomes 24f.
    val elevationThreshold = with(LocalDensity.current) {
        ElevationThreshold.toPx()
    }

    // derivedStateOf makes readers recompose only when this boolean flips, not on every scrolled
    // pixel. Any item past the first counts as scrolled. With index 0, an offset of 20px at
    // density 2.0 gives 20 > 24, which is false, so the bar stays flat.
    val isScrolled by remember {
        derivedStateOf {
            scrollState.firstVisibleItemIndex != 0 ||
                        scrollState.firstVisibleItemScrollOffset > elevationThreshold
        }
    }
    // The surface gets an 8.dp shadow while scrolled and none at the top of the list.
    val elevation = if (isScrolled) 8.dp else 0.dp

    Surface(color = MaterialTheme.colors.surface, elevation = elevation) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp, top = 16.dp, start = 0.dp, end = 0.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The button passes the literal 0 to the callback, and the caller decides what that
            // index means.
            IconButton(
                modifier = Modifier
                    .align(alignment = Alignment.CenterStart)
                    .padding(start = 12.dp),
                onClick = { function(0) },
                content = {
                    Icon(
                        Icons.Filled.ArrowUpward,
                        contentDescription = "arrow up"
                    )
                }
            )

            // The title fills the full width with centered text, so it is centered on the whole
            // bar rather than on the space beside the button.
            TitleApp(
                stringResource(titleId),
                modifier = Modifier
                    .fillMaxWidth()
                    .align(alignment = Alignment.Center)
            )
        }
    }
}

@Composable
fun TopBar(title: String, function: () -> Unit) {
    // Unlike the scrolling variant, this bar has no Surface and so no elevation; its color comes
    // from a plain background.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colors.primary)
            .padding(bottom = 8.dp, top = 16.dp, start = 0.dp, end = 0.dp),
        contentAlignment = Alignment.TopStart
    ) {
        IconButton(
            modifier = Modifier
                .align(alignment = Alignment.CenterStart)
                .padding(start = 12.dp),
            onClick = { function() },
            content = {
                Icon(
                    Icons.Filled.ArrowBack,
                    contentDescription = "menu"
                )
            }
        )

        TitleApp(
            title,
            modifier = Modifier
                .fillMaxWidth()
                .align(alignment = Alignment.Center)
        )
    }
}

/**
 * Gives both bars the same title style: bold h6 text, centered within whatever width the caller's
 * modifier provides.
 */
@Composable
fun TitleApp(text: String, modifier: Modifier = Modifier) {
    Text(
        text,
        modifier = modifier,
        textAlign = TextAlign.Center,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.h6
    )
}
