/*
 * Builds a lazy-list item that, while the shared showRequirements flag is true, animates in a
 * column of requirement rows: an optional auto-start row, a notification-access row and the
 * media-access item. Both check rows show notificationGranted as their checked state. Taps go
 * either to the caller's onAction callback or to the view model.
 */
package com.drameno.spotifywallpaper.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.drameno.spotifywallpaper.R
import com.drameno.spotifywallpaper.ui.components.CheckItem
import com.drameno.spotifywallpaper.viewmodel.MainViewModel

@ExperimentalAnimationApi
@ExperimentalMaterial3Api
@ExperimentalPermissionsApi
fun notificationItem(
    showRequirements: MutableState<Boolean>,
    isDangerousManufacturer: Boolean,
    notificationGranted: MutableState<Boolean>,
    onAction: (Int) -> Unit,
    mainViewModel: MainViewModel,
    storagePermissionState: PermissionState
): @Composable LazyItemScope.() -> Unit = {
    AnimatedVisibility(visible = showRequirements.value) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // The auto-start row and its leading spacer appear only when isDangerousManufacturer
            // is true. Its tap ignores the callback value and always sends 8 to onAction.
            if (isDangerousManufacturer) {
                Spacer(modifier = Modifier.height(16.dp))
                CheckItem(
                    text = stringResource(id = R.string.enable_auto_start),
                    subtitle = stringResource(id = R.string.very_important),
                    checked = notificationGranted.value,
                    enabled = true
                ) {
                    onAction(8)
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            CheckItem(
                text = stringResource(id = R.string.guarantee_notification_access),
                subtitle = stringResource(id = R.string.tap_open_settings),
                checked = notificationGranted.value,
                enabled = true
            ) {
                // The callback value picks the route: 3 is passed on to onAction unchanged, and
                // any other value, for example 0 or 1, opens notification settings through the
                // view model.
                if (it != 3) mainViewModel.openNotificationSettings() else onAction(
                    3
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            ItemMediaAccess(mainViewModel = mainViewModel, storagePermissionState = storagePermissionState)
        }
    }
}
