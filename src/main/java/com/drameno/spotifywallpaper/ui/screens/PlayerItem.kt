/*
 * Supplies the lazy-list item for choosing a player: a section title numbered 3 followed by the
 * player grid, with 40 dp of space above and 24 dp below.
 */
package com.drameno.spotifywallpaper.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.drameno.spotifywallpaper.R
import com.drameno.spotifywallpaper.ui.components.GridDefaultPlayer
import com.drameno.spotifywallpaper.ui.components.TitleSectionMain
import com.drameno.spotifywallpaper.viewmodel.MainViewModel

/**
 * Keeps no state of its own; everything the grid shows or changes goes through the mainViewModel
 * passed in.
 */
@ExperimentalMaterial3Api
fun playerItem(mainViewModel: MainViewModel): @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(40.dp))
    TitleSectionMain(3, text = stringResource(id = R.string.select_player))
    Spacer(modifier = Modifier.height(16.dp))
    GridDefaultPlayer(mainViewModel = mainViewModel)
    Spacer(modifier = Modifier.height(24.dp))
}
