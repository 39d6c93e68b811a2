/*
 * Renders one lazy-list item: a titled customize section whose content is built from the
 * MainViewModel this class holds, framed by fixed vertical gaps.
 */
package com.drameno.spotifywallpaper.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.drameno.spotifywallpaper.R
import com.drameno.spotifywallpaper.ui.components.TitleSectionMain
import com.drameno.spotifywallpaper.viewmodel.MainViewModel

class ContentMainItemBlock(
    private val mainViewModel: MainViewModel,
) {
    @ExperimentalMaterialApi
    @Composable
    operator fun LazyItemScope.invoke() {
        // The gaps run 40, 16 and 24 dp: above the title, between title and section, and before
        // whatever follows.
        Spacer(modifier = Modifier.height(40.dp))
        TitleSectionMain(4, stringResource(R.string.customize_wallpaper))
        Spacer(modifier = Modifier.height(16.dp))
        CustomizeSection(mainViewModel)
        Spacer(modifier = Modifier.height(24.dp))
    }
}
