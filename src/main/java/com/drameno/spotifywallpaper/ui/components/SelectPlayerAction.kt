/*
 * Click action for a listed player: it stores packages[index] as the selected player, then calls
 * saveOnlyOnePlayer with true.
 */
package com.drameno.spotifywallpaper.ui.components

import com.drameno.spotifywallpaper.viewmodel.MainViewModel

class SelectPlayerAction(
    private val mainViewModel: MainViewModel,
    private val packages: Array<String>,
    private val index: Int
) : () -> Unit {
    override fun invoke(): Unit {
        mainViewModel.setPlayerPackageSelected(packages[index])
        mainViewModel.saveOnlyOnePlayer(true)
    }
}
