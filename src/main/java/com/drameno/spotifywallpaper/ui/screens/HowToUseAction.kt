/*
 * Adapts MainViewModel.openHowToUse into a () -> Unit value for action callbacks.
 */
package com.drameno.spotifywallpaper.ui.screens

import com.drameno.spotifywallpaper.viewmodel.MainViewModel

class HowToUseAction(
    private val mainViewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        mainViewModel.openHowToUse()
    }
}
