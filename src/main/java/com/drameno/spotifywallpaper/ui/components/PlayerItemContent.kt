package com.drameno.spotifywallpaper.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.drameno.spotifywallpaper.viewmodel.MainViewModel

class PlayerItemContent(
    private val items: List<Any?>,
    private val colorList: List<Any?>,
    private val appNames: Array<String>,
    private val packagesInstalled: List<Any?>,
    private val packages: Array<String>,
    private val selectedPackage: String,
    private val mainViewModel: MainViewModel
) {
    @Composable
    operator fun invoke(itemsScope: LazyItemScope, index: Int) {
        // items, colorList, appNames and packages are read at one index, so they must align; icon
        // and background entries must be Int.
        val icon = (items[index] as Int)
        val backgroundRef = (colorList[index] as Int)
        val title = appNames[index]
        val isAppInstalled = packagesInstalled.contains(packages[index])
        // Exact match only; a blank package selects the Other entry instead.
        val isSelected = (selectedPackage == packages[index])
        ItemDefaultPlayer(
            icon,
            backgroundRef,
            title,
            isAppInstalled,
            isSelected,
            SelectPlayerAction(mainViewModel, packages, index)
        )
    }
}
