/*
 * Shows two Material 3 alert dialogs that take their colors from the Material 2 theme. One
 * reflects a purchase status from BillingClientWrapper; the other shows a plain text message.
 * Neither dialog closes itself, because onDismissRequest is empty in both. The OK button only
 * calls the passed callback, so the caller has to stop composing the dialog to remove it.
 * Recomposing the purchase dialog with a new status swaps its body between a spinner, a success
 * view and an error view.
 */
package com.drameno.spotifywallpaper.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.drameno.spotifywallpaper.R
import com.drameno.spotifywallpaper.billing.BillingClientWrapper

/**
 * Picks the dialog body from status with a when over its cases. The OK button is disabled while
 * status is PROCESSING, so function cannot run while a purchase is in flight. function runs on
 * every click, not just the first.
 */
@Composable
fun AlertDialogPurchase(
    status: BillingClientWrapper.BillingStatus,
    function: () -> Unit
) {
    // The empty onDismissRequest, together with dismissOnBackPress and dismissOnClickOutside set
    // to false, leaves the OK button as the only exit. usePlatformDefaultWidth false lets the
    // dialog span the screen width minus the 32dp horizontal padding.
    AlertDialog(
        onDismissRequest = {},

        confirmButton = {

                TextButton(
                    onClick = { function() },
                    enabled = status !is BillingClientWrapper.BillingStatus.PROCESSING
                ) {
                    Text(text = stringResource(R.string.ok_button))
                }
        },

        modifier = Modifier.padding(horizontal = 32.dp),
        icon = {  },
        title = { Text(text = "") },
        text = {
            when(status) {
                // NOTHING leaves the body empty, so only the blank title and the OK button are
                // drawn.
                BillingClientWrapper.BillingStatus.NOTHING -> {}
                is BillingClientWrapper.BillingStatus.PROCESSING ->{
                    // The Box is full width and centers its content, giving the spinner a
                    // horizontal center to align to.
                    Box (
                        Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ){
                        // align(TopCenter) overrides the Box's Center alignment for this child,
                        // which pins the spinner to the top edge.
                        CircularProgressIndicator( color = MaterialTheme.colors.secondary, modifier = Modifier.align(
                            Alignment.TopCenter))
                    }
                }
                is BillingClientWrapper.BillingStatus.success ->{ Column(
                    Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // clip comes before background so the secondary fill is a circle. padding
                    // comes after background, so the colored disc extends 12dp beyond the check
                    // icon on every side.
                    Icon(Icons.Default.Check, null, tint = MaterialTheme.colors.primary,
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(MaterialTheme.colors.secondary)
                            .padding(12.dp)
                    )
                    // Only the success branch has a 16dp gap under the icon. In the error branches
                    // the message sits directly beneath the icon.
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = stringResource(R.string.thanks_purchase),
                        color = MaterialTheme.colors.onSurface
                    )
                }
                }
                is BillingClientWrapper.BillingStatus.error ->{
                    // Uses the same centered column layout as success, but with a Close icon in
                    // the error tint on a primary-colored disc.
                    Column(
                        Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            Icons.Default.Close,
                            null,
                            tint = MaterialTheme.colors.error,
                            modifier = Modifier
                                .clip(CircleShape)
                                .background(MaterialTheme.colors.primary)
                                .padding(12.dp)
                        )
                        // The message string from the status is shown as given, not looked up from
                        // string resources.
                        Text(
                            text = status.message,
                            color = MaterialTheme.colors.onSurface,
                        )
                    }
                }
                is BillingClientWrapper.BillingStatus.successWithError -> {
                    // successWithError draws exactly the same icon and colors as error. The user
                    // can only tell the two apart by the message text.
                    Column(
                        Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(Icons.Default.Close, null, tint = MaterialTheme.colors.error,
                            modifier = Modifier
                                .clip(CircleShape)
                                .background(MaterialTheme.colors.primary)
                                .padding(12.dp)
                        )
                        Text(
                            text = status.message,
                            color = MaterialTheme.colors.onSurface
                        )
                    }
                }
            } },
        containerColor = MaterialTheme.colors.surface,
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false, usePlatformDefaultWidth = false)
    )
}

/**
 * Shows value as the dialog body, with a gray OK button that calls function. Back press is enabled
 * here, but it goes to the empty onDismissRequest, so it changes nothing on screen.
 */
@Composable
fun AlertDialogAnnounce(
    value: String,
    function: () -> Unit
) {
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            TextButton(
                onClick = { function() }
            ){
                // The button uses a fixed gray instead of a theme color, so it does not follow
                // light or dark theme changes.
                Text(text = stringResource(R.string.ok_button), color = Color.Gray)
            }
        },
        icon = {  },
        title = { Text(text = "") },
        text = { Text(text = value, color = MaterialTheme.colors.onSurface) },
        containerColor = MaterialTheme.colors.surface,
        properties = DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = false, usePlatformDefaultWidth = false)
    )
}
