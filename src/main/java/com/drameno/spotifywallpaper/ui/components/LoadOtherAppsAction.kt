/*
 * Click action that loads other installed apps, then sets screen 9, which NavMain shows as
 * SelectOtherPackage.
 */
package com.drameno.spotifywallpaper.ui.components

import com.drameno.spotifywallpaper.viewmodel.MainViewModel

class LoadOtherAppsAction(
    private val mainViewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        mainViewModel.loadOtherAppInstalled()
        mainViewModel.setScreenToShow(9)
    }
}
