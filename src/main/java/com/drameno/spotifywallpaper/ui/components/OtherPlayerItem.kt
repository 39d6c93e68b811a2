/*
 * Renders the fixed "Other" entry of the player list through ItemDefaultPlayer, always marked
 * installed, with LoadOtherAppsAction as its click handler.
 */
package com.drameno.spotifywallpaper.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.drameno.spotifywallpaper.R
import com.drameno.spotifywallpaper.viewmodel.MainViewModel

class OtherPlayerItem(
    private val selectedPackage: String,
    private val mainViewModel: MainViewModel
) {
    /**
     * The entry shows as selected only when selectedPackage is blank or whitespace-only, so
     * choosing any named package clears it; itemScope is not used.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        ItemDefaultPlayer(
            iconId = R.drawable.ic_default_music_player,
            color = R.color.teal_music_widget,
            appName = stringResource(R.string.other),
            installed = true,
            selected = selectedPackage.isBlank(),
            onClick = LoadOtherAppsAction(mainViewModel)
        )
    }
}
