/*
 * Builds the app's main menu as the content of a lazy list, so an instance can be handed to any
 * caller that expects a LazyListScope builder. Invoking it adds a header with the app icon and
 * name, a divider, and seven clickable menu entries. Each entry reacts in one of three ways: it
 * passes a screen code to setMainContent, calls a MainViewModel method directly, or runs an action
 * object built from one of those two dependencies.
 */
package com.drameno.spotifywallpaper.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.drameno.spotifywallpaper.R
import com.drameno.spotifywallpaper.viewmodel.MainViewModel

/**
 * The class implements the function type (LazyListScope) -> Unit, so an instance can be passed
 * straight to a lazy list as its content block. Both constructor values are used only inside click
 * handlers.
 */
class MenuMainListContent (
    private val setMainContent: (Int) -> Unit,
    private val mainViewModel: MainViewModel
) : (LazyListScope) -> Unit {
    /**
     * The lazy list calls this while it builds its items, and each call registers exactly one
     * item.
     */
    override fun invoke(listScope: LazyListScope) {
        with(listScope) {
            // The whole menu sits in this single item, so the list measures and scrolls it as one
            // block. New entries added below will not be composed lazily one at a time.
            item {

                Spacer(Modifier.height(24.dp))

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A null contentDescription marks the icon as decorative, since the app name
                    // shown next to it already labels the header.
                    Image(
                        painter = painterResource(R.drawable.app_icon),
                        contentDescription = null,
                        modifier = Modifier
                            .size(40.dp)
                    )
                    Spacer(Modifier.width(16.dp))
                    Text(
                        text = stringResource(R.string.app_name),
                        style = MaterialTheme.typography.titleLarge
                    )
                }

                Spacer(Modifier.height(24.dp))

                Divider(
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(Modifier.height(24.dp))

                // These three handler objects are created again on every recomposition of this
                // item.
                ItemMainMenu(
                    text = stringResource(R.string.how_to_use),
                    icon = Icons.Outlined.CheckCircle,
                    onClick = HowToUseAction(mainViewModel),
                )

                ItemMainMenu(
                    text = stringResource(R.string.purchases),
                    icon = Icons.Outlined.ShoppingCart,
                    onClick = PurchasesAction(setMainContent),
                )

                ItemMainMenu(
                    text = stringResource(R.string.about),
                    icon = Icons.Outlined.Info,
                    onClick = AboutAction(setMainContent),
                )

                // This entry and the last two call the view model and do not change the main
                // content.
                ItemMainMenu(
                    text = stringResource(R.string.rate_app),
                    icon = Icons.Outlined.Star,
                    onClick = { mainViewModel.openRateApp() },
                )

                // Unlike the other entries that switch content, this one passes a literal code
                // straight to setMainContent.
                ItemMainMenu(
                    text = stringResource(R.string.fix_issues),
                    icon = Icons.Default.Warning,
                    onClick = { setMainContent(8) },
                )

                ItemMainMenu(
                    text = stringResource(R.string.send_feedback),
                    icon = Icons.Outlined.Email,
                    onClick = { mainViewModel.sendSupportEmail() },
                )

                ItemMainMenu(
                    text = stringResource(R.string.share),
                    icon = Icons.Outlined.Share,
                    onClick = { mainViewModel.shareApp() },
                )

                Spacer(Modifier.height(24.dp))

            }
        }
    }
}
