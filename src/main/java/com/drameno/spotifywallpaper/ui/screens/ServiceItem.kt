/*
 * Supplies the music-service section: a title numbered 2 and a switch row showing serviceStatus,
 * the purchase flag and the price. Each Int code the switch reports goes either to onActionMain,
 * for switching and stopping the service, or to the view model, for settings, purchase and screen
 * changes.
 */
package com.drameno.spotifywallpaper.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.drameno.spotifywallpaper.MainActivity
import com.drameno.spotifywallpaper.R
import com.drameno.spotifywallpaper.ui.components.SwitchItem
import com.drameno.spotifywallpaper.ui.components.TitleSectionMain
import com.drameno.spotifywallpaper.viewmodel.MainViewModel

fun serviceItem(
    serviceStatus: MutableState<Boolean>,
    purchased: Boolean,
    skuPrice: String,
    onActionMain: (Int) -> Unit,
    mainViewModel: MainViewModel
): @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(40.dp))
    TitleSectionMain(2, text = stringResource(id = R.string.enable_music_service))
    Spacer(modifier = Modifier.height(24.dp))
    SwitchItem(
        text = stringResource(id = R.string.enable_music_service),
        subtitle = stringResource(id = R.string.tap_to_enable_wallpaper_service),
        checked = serviceStatus.value,
        purchased = purchased,
        price = skuPrice
    ) {
        // This when has no else, so any code that matches no branch is dropped without effect.
        when (it) {
            MainActivity.ACTION_SWITCH_SERVICE -> onActionMain(MainActivity.ACTION_SWITCH_SERVICE)
            // Value 2 is forwarded as ACTION_STOP_SERVICE, so onActionMain never receives 2 from
            // this switch.
            2 -> onActionMain(MainActivity.ACTION_STOP_SERVICE)
            // Here code 3 opens notification settings, whereas the notification row in
            // notificationItem passes 3 on to its caller.
            3 -> mainViewModel.openNotificationSettings()
            // Starts a purchase with the first loaded product; if skuProducts holds null or an
            // empty list, setBuySkuDetails receives null.
            MainActivity.ACTION_START_PURCHASE -> mainViewModel.setBuySkuDetails(mainViewModel.skuProducts.value?.firstOrNull())
            MainActivity.ACTION_GO_TO_PURCHASES -> mainViewModel.setScreenToShow(6)
        }
    }
    Spacer(modifier = Modifier.height(24.dp))
}
