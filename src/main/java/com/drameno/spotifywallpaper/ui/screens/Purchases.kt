/*
 * Renders the in-app purchase screen from state held in MainViewModel: product details, a map of
 * purchases keyed by product id, a billing status and an announcement text. Purchases shows a
 * connectivity hint when no product details exist, otherwise a scrolling list of PurchaseItem
 * cards whose price chip passes that card's SkuDetails to setBuySkuDetails. The billing status and
 * the announcement text each drive a dialog, and dismissing it resets the value so the dialog
 * disappears on the next recomposition. Back presses and the top bar both call the caller's
 * function with 0.
 */
package com.drameno.spotifywallpaper.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.android.billingclient.api.SkuDetails
import com.drameno.spotifywallpaper.R
import com.drameno.spotifywallpaper.billing.BillingClientWrapper
import com.drameno.spotifywallpaper.ui.components.AlertDialogAnnounce
import com.drameno.spotifywallpaper.ui.components.AlertDialogPurchase
import com.drameno.spotifywallpaper.ui.components.TopBar
import com.drameno.spotifywallpaper.ui.components.ChipPrice
import com.drameno.spotifywallpaper.viewmodel.MainViewModel

@Composable
fun Purchases(
        mainViewModel: MainViewModel,
        function: (Int) -> Unit,
) {

    // Enabled is fixed at true, so every back press is consumed here and handed to the caller as
    // function(0) instead of the default back behaviour.
    BackHandler(true) { function(0) }

    Scaffold(
            topBar = {
                TopBar(
                        title = stringResource(id = R.string.purchases),
                        function = { function(0) }
                )
            },
            content = { _ ->
                val listSkuDetails = mainViewModel.skuProducts.value ?: emptyList()
                val listPurchases = mainViewModel.mapPurchases.value
                val billingStatus = mainViewModel.billingStatus
                val showSnackText = mainViewModel.showSnackText

                if (listSkuDetails.isEmpty()) {
                    // Reached when skuProducts is null or an empty list, since null is turned into
                    // emptyList() above.
                    Row(
                            Modifier.padding(32.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                                Icons.Default.Info,
                                contentDescription = null,
                                tint = MaterialTheme.colors.secondary
                        )
                        Text(
                                text = stringResource(id = R.string.check_internet),
                                modifier = Modifier.padding(start = 12.dp),
                                fontSize = 12.sp
                        )
                    }
                } else {
                    LazyColumn {

                        item {
                        }

                        // One card per product; purchased is true only when mapPurchases holds a
                        // non-blank value under the card's sku, so a missing key and an empty
                        // string both count as not purchased.
                        items(items = listSkuDetails) { skuDetails: SkuDetails ->

                            val purchase = listPurchases[skuDetails.sku]
                            PurchaseItem(
                                    skuDetails,
                                    !purchase.isNullOrBlank()
                            ) { mainViewModel.setBuySkuDetails(skuDetails) }
                            Spacer(modifier = Modifier.height(24.dp))
                        }
                    }
                    // Only the else branch shows this dialog and the next one, so neither appears
                    // while the product list is empty; any status other than NOTHING opens it, and
                    // dismissing sets NOTHING, which closes it.
                    if (billingStatus.value !is BillingClientWrapper.BillingStatus.NOTHING)
                        AlertDialogPurchase(status = billingStatus.value) {
                            mainViewModel.setProcessingStatus(BillingClientWrapper.BillingStatus.NOTHING)
                        }
                    // A null or blank text hides the dialog, so setting null on dismiss closes it.
                    if (!showSnackText.value.isNullOrBlank()) {
                        AlertDialogAnnounce(value = showSnackText.value.toString()) {
                            mainViewModel.setShowSnack(null)
                        }
                    }
                }
            }
    )
}

@Composable
fun PurchaseItem(sku: SkuDetails, purchased: Boolean, function: () -> Unit) {
    // Modifier order shapes the card: the outer 16dp padding comes before clip and background,
    // leaving a margin outside the rounded surface, while the later 32dp and 28dp padding sits
    // inside it.
    Column(
            modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(48.dp))
                    .background(MaterialTheme.colors.surface)
                    .padding(horizontal = 32.dp, vertical = 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
    ) {
        Text(
                text = sku.title,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.h6,
                fontSize = 16.sp,
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
                text = sku.description,
                modifier = Modifier.padding(top = 4.dp),
                style = MaterialTheme.typography.subtitle1,
                fontSize = 12.sp,
        )
        Spacer(modifier = Modifier.height(24.dp))
        // The chip's callback forwards to function, and align(Alignment.End) places the chip at
        // the card's right edge in the Column.
        ChipPrice(
                purchased = purchased,
                price = sku.price,
                modifier = Modifier.align(Alignment.End),
                function = { function() }
        )
    }
}
