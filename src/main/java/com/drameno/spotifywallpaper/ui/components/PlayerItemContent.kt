/*
 * Renders one entry of the built-in player list, reading its icon, color, name and package from
 * parallel collections at the same index. The entry is marked installed when its package appears
 * in packagesInstalled, and selected when it equals selectedPackage exactly; clicking it runs
 * SelectPlayerAction for that index.
 */
package com.drameno.spotifywallpaper.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.drameno.spotifywallpaper.viewmodel.MainViewModel

class PlayerItemContent(
    private val items: List<Int>,
    private val colorList: List<Int>,
    private val appNames: Array<String>,
    private val packagesInstalled: List<String>,
    private val packages: Array<String>,
    private val selectedPackage: String,
    private val mainViewModel: MainViewModel
) {
    @Composable
    operator fun invoke(itemsScope: LazyItemScope, index: Int) {
        // items, colorList, appNames and packages are read at one index, so they must align.
        ItemDefaultPlayer(
            iconId = items[index],
            color = colorList[index],
            appName = appNames[index],
            installed = packagesInstalled.contains(packages[index]),
            selected = selectedPackage == packages[index],
            onClick = SelectPlayerAction(mainViewModel, packages, index)
        )
    }
}
