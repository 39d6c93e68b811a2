/*
 * App delegates to NavMain, which picks the screen to show from the view model's screenToShow
 * value.
 */
package com.drameno.spotifywallpaper.ui.screens

import androidx.compose.runtime.Composable

import com.drameno.spotifywallpaper.viewmodel.MainViewModel

@Composable
fun App(mainViewModel: MainViewModel, finishActivity: (Int) -> Unit) {
    NavMain(mainViewModel, finishActivity)
}

@Composable
fun NavMain(mainViewModel: MainViewModel, finishActivity: (Int) -> Unit) {
    val screenToShow = mainViewModel.screenToShow.value

    // Any value not listed, including 0, shows Main. Screens 3, 4, 8 and 9 go back by setting 0,
    // and Purchases and Main pass the number they are given straight to setScreenToShow.
    when (screenToShow) {
        3 -> NotificationAccess(mainViewModel) { mainViewModel.setScreenToShow(0) }
        4 -> About(mainViewModel) { mainViewModel.setScreenToShow(0) }
        6 -> Purchases(mainViewModel) { mainViewModel.setScreenToShow(it) }
        8 -> FixIssues(mainViewModel) { mainViewModel.setScreenToShow(0) }
        9 -> SelectOtherPackage(mainViewModel) { mainViewModel.setScreenToShow(0) }
        else -> Main(
            mainViewModel,
            finishActivity,
            { mainViewModel.setScreenToShow(it) },
        )
    }
}
