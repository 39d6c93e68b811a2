/*
 * Draws the main screen inside a full-size Box and overlays two dialogs driven by MainViewModel
 * state. The purchase dialog shows whenever the billing status is anything but NOTHING, and the
 * announcement dialog shows whenever the snack text is non-blank. Each dialog's dismiss callback
 * resets its own state, which removes that dialog on the next recomposition.
 */
package com.drameno.spotifywallpaper.ui.screens

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.drameno.spotifywallpaper.billing.BillingClientWrapper
import com.drameno.spotifywallpaper.ui.components.AlertDialogAnnounce
import com.drameno.spotifywallpaper.ui.components.AlertDialogPurchase
import com.drameno.spotifywallpaper.viewmodel.MainViewModel

class MainBoxContent(
    private val mainViewModel: MainViewModel,
    private val finishActivity: (Int) -> Unit,
    private val function: (Int) -> Unit,
) {
    @ExperimentalMaterial3Api
    @ExperimentalFoundationApi
    @ExperimentalAnimationApi
    @Composable
    operator fun invoke(it: PaddingValues) {
        val billingStatus = mainViewModel.billingStatus
        val showSnackText = mainViewModel.showSnackText
        Box(
            modifier = Modifier.fillMaxSize(),
        ) {
            // ContentMain is declared first so that the dialogs declared after it are drawn on top
            // of it within the Box.
            ContentMain(mainViewModel, finishActivity, function)

            if (billingStatus.value !is BillingClientWrapper.BillingStatus.NOTHING) {
                AlertDialogPurchase(
                    status = billingStatus.value,
                    function = {
                        mainViewModel.setProcessingStatus(
                            BillingClientWrapper.BillingStatus.NOTHING,
                        )
                    },
                )
            }

            // isNullOrBlank treats null, empty and whitespace-only text alike as hidden, and
            // setting null on dismiss returns to that case.
            if (!showSnackText.value.isNullOrBlank()) {
                AlertDialogAnnounce(showSnackText.value.toString()) {
                    mainViewModel.setShowSnack(null)
                }
            }
        }
    }
}
