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
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        val icon = R.drawable.ic_default_music_player
        val background = R.color.teal_music_widget
        val title = stringResource(R.string.other)
        // This entry is never shown as not installed.
        val isAppInstalled = true
        // A blank selected package means no listed player is chosen, so this entry shows as
        // selected.
        val isSelected = (selectedPackage.isBlank())
        val onSelect = LoadOtherAppsAction(mainViewModel)
        ItemDefaultPlayer(
            icon,
            background,
            title,
            isAppInstalled,
            isSelected,
            onSelect
        )
    }
}
