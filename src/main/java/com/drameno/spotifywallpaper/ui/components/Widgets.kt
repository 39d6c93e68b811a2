/*
 * Reusable Compose widgets for the main screen: a floating icon button, a price chip, numbered
 * section titles, rounded check and switch cards, and a horizontal picker of music player tiles.
 * Each widget draws only from its parameters and the Material theme, and it reports taps through
 * the lambdas it is given. Most cards use the same rounded-surface recipe: 16dp outer padding,
 * clipping at 48dp, the surface background, then 8dp/16dp inner padding. GridDefaultPlayer is the
 * only widget that reads state, which it takes from MainViewModel. It builds its tiles from
 * resource lists and arrays and uses ItemDefaultPlayer to draw each player tile.
 */
package com.drameno.spotifywallpaper.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drameno.spotifywallpaper.MainActivity
import com.drameno.spotifywallpaper.R
import com.drameno.spotifywallpaper.viewmodel.MainViewModel

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun Material3FloatingButton(icon: ImageVector, function: () -> Unit) {
    // The Surface itself takes the click, so the whole rounded 16dp shape is the tap target.
    Surface(
        onClick = function,
        shape = RoundedCornerShape(16.dp),
        elevation = 6.dp
    ) {
        // With size 68dp and padding 20dp on each side, the drawn glyph is 68 - 2*20 = 28dp and
        // sits centred in the button.
        Icon(
            imageVector = icon,
            modifier = Modifier
                .size(68.dp)
                .padding(20.dp),
            contentDescription = null,
            tint = MaterialTheme.colors.secondary
        )
    }
}

@Composable
fun ChipPrice(purchased: Boolean, price: String, modifier: Modifier = Modifier, function: () -> Unit) {
    // Once purchased, the label switches to the localized "pro" text and the given price is
    // ignored.
    val textPrice = if (purchased) stringResource(R.string.you_are_pro) else price
    // Because enabled is the negation of purchased, function can only be called before a purchase.
    Button(
        onClick = function,
        modifier = modifier,
        enabled = !purchased,
        shape = RoundedCornerShape(15.dp),
        colors = ButtonDefaults.buttonColors(backgroundColor = MaterialTheme.colors.secondary)
    ) {
        Text(textPrice)
    }
}

@Composable
fun TitleSectionMain(order: Int, text: String, hasRequirements: Boolean = false, expanded: Boolean = false, openSection: () -> Unit = TitleSectionNoOp) {
    // The whole row responds to clicks only when hasRequirements is true. Otherwise the title cannot
    // be tapped.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = hasRequirements, onClick = openSection),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The order number sits inside a 32dp circle filled with the secondary colour. The text is
        // forced to black so it stays readable on that fill.
        Box(
            modifier = Modifier
                .padding(start = 24.dp)
                .size(32.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colors.secondary),
            contentAlignment = Alignment.TopStart
        ) {
            Text(text = order.toString(),
                modifier = Modifier.align(Alignment.Center),
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.h6,
            )}
        Spacer(Modifier.width(16.dp))
        // weight(1f) lets the title take all remaining width, which pushes the optional arrow to
        // the far end.
        Text(text = text,
            modifier = Modifier.weight(1f),
            fontSize = 16.sp,
            style = MaterialTheme.typography.h6,
        )
        if (hasRequirements) {
            // The arrow shows the next state: up when the section is expanded (tap to collapse)
            // and down when it is collapsed.
            val icon = if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown
            // The icon has its own clickable with the same openSection, so a tap on it runs the
            // callback once rather than also going to the row.
            Icon(
                imageVector = icon,
                modifier = Modifier
                    .padding(end = 24.dp)
                    .size(40.dp)
                    .padding(4.dp)
                    .clip(CircleShape)
                    .clickable(onClick = openSection),
                contentDescription = null,
            )
        }
    }
}


@Composable
fun CheckItem(
    text: String,
    subtitle: String,
    checked: Boolean,
    modifier: Modifier = Modifier,
    enabled: Boolean,
    showCheckIcon: Boolean = true,
    onClick: (action: Int) -> Unit
) {
    // The clickable is placed after clip, so its ripple follows the 48dp rounded shape. When
    // enabled is false the card body ignores taps.
    Row(
        modifier = modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(48.dp))
            .background(MaterialTheme.colors.surface)
            .clickable(enabled = enabled) { onClick(7) }
            .padding(horizontal = 8.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The tint and the drawable are chosen together from checked. They are computed even when
        // showCheckIcon is false and then not used.
        val (iconTint, icon) = if (checked){
            MaterialTheme.colors.secondary to painterResource(id = R.drawable.ic_baseline_check_24)
        } else{
            Color.White.copy(alpha = 0.7f) to painterResource(id = R.drawable.ic_block)
        }

        // padding(start = 28.dp) lines the text up with the 28dp inset used by SwitchItem rows.
        Column(modifier = Modifier
            .weight(1f)
            .align(Alignment.CenterVertically)
            .padding(start = 28.dp)) {
            Text(text = text,
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp,
                style = MaterialTheme.typography.h6,
            )
            Text(text = subtitle,
                modifier = Modifier.padding(top = 4.dp),
                fontSize = 12.sp,
                style = MaterialTheme.typography.subtitle1,
            )
            // This button keeps its own click handler and has no enabled flag, so it still reports
            // its action when the card is disabled.
            TextButton(onClick = { onClick(3) }, modifier = Modifier.padding(bottom = 0.dp)) {
                Text(text = stringResource(R.string.customize),
                    color = MaterialTheme.colors.secondary,
                    style = MaterialTheme.typography.body1
                )
            }
        }
        // When showCheckIcon is false the text column's weight fills the whole row.
        if (showCheckIcon) {
            Icon(
                painter = icon,
                modifier = Modifier.padding(end = 28.dp),
                contentDescription = null,
                tint = iconTint
            )
        }
    }
}

@Composable
fun SwitchItem(
    text: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    checked: Boolean,
    purchased: Boolean,
    price: String,
    onClick: (action: Int) -> Unit
) {
    // The container, the top row and the Switch all report ACTION_SWITCH_SERVICE, so a tap
    // anywhere in the upper part toggles the same way.
    Column(
        modifier = modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(48.dp))
            .background(MaterialTheme.colors.surface)
            .clickable { onClick(MainActivity.ACTION_SWITCH_SERVICE) }
            .padding(horizontal = 8.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        // The 28dp horizontal padding is applied after clickable, so the touch area covers the
        // full width while the content is inset.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onClick(MainActivity.ACTION_SWITCH_SERVICE) }
                .padding(horizontal = 28.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The title and subtitle stack on the left, and SpaceBetween pins the Switch to the
            // right edge.
            Column {
                Text(
                    text = text,
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp,
                    style = MaterialTheme.typography.h6,
                )
                Text(
                    text = subtitle,
                    modifier = Modifier.padding(top = 4.dp),
                    fontSize = 12.sp,
                    style = MaterialTheme.typography.subtitle1,
                )
            }
            // The new checked value is ignored, and the displayed state comes only from the
            // checked parameter. The caller must update checked for the Switch to move.
            Switch(
                checked = checked,
                onCheckedChange = { onClick(MainActivity.ACTION_SWITCH_SERVICE) },
            )
        }
        // The 32dp gap separates the toggle area from the purchase row.
        Spacer(Modifier.height(32.dp))
        // This row reports ACTION_GO_TO_PURCHASES, while the price chip inside it reports
        // ACTION_START_PURCHASE. Once purchased, the chip is disabled and only the row can fire.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onClick(MainActivity.ACTION_GO_TO_PURCHASES) }
                .padding(horizontal = 28.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) pushes ChipPrice to the end of the row.
            Text(text = stringResource(R.string.go_pro),
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colors.secondary
            )
            // ChipPrice is disabled after purchase, so ACTION_START_PURCHASE can only be sent
            // before the purchase is made.
            ChipPrice(purchased = purchased, price = price) { onClick(MainActivity.ACTION_START_PURCHASE) }
        }
    }
}

@Composable
fun GridDefaultPlayer(mainViewModel: MainViewModel){
    // The drawable IDs are in display order. items() iterates over icons.size, so this list sets
    // how many player tiles appear.
    val icons = listOf(
        R.drawable.ic_spotify,
        R.drawable.ic_apple_music_icon,
        R.drawable.ic_outline_play_circle_outline_24,
        R.drawable.ic_deezer,
        R.drawable.ic_tidal,
        R.drawable.ic_amazon,
        R.drawable.ic_musicmatch_icon,
        R.drawable.ic_spotify,
        R.drawable.ic_pandora_icon,
        R.drawable.ic_soundcloud_icon,
        R.drawable.ic_gaana_icon,
        R.drawable.ic_jiosaavn_icon,
        R.drawable.ic_ungama_icon,
    )

    // The list has 13 entries, the same number as icons, so each icon position has a matching
    // background colour.
    val colorList = listOf(
        R.color.black_spotify,
        R.color.apple_music,
        R.color.youtube_music,
        R.color.deezer_3,
        R.color.black,
        R.color.amazon,
        R.color.musixmatch,
        R.color.black_spotify,
        R.color.pandora,
        R.color.soundcloud,
        R.color.youtube_music,
        R.color.deezer_3,
        R.color.amazon
    )
    // Both string arrays are read from resources on every composition.
    val appNames = stringArrayResource(R.array.supported_apps)
    val packages = stringArrayResource(R.array.package_apps)
    // Both values are read with .value during composition. The tiles reflect the installed set and
    // the selection as they are at that point.
    val packagesInstalled = mainViewModel.packagesInstalled.value
    val selectedPackage = mainViewModel.packagePlayerSelected.value

    // The outer Row gives the picker the same rounded card look as CheckItem and SwitchItem. The
    // LazyRow inside it scrolls horizontally.
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(48.dp))
            .background(MaterialTheme.colors.surface)
            .padding(horizontal = 8.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ){
        LazyRow(contentPadding = PaddingValues(8.dp)) {
            // The tile is enabled only when its package is in packagesInstalled. Selecting stores
            // the package name as the only player, and a tile is highlighted when that name equals
            // the current selection.
            items(icons.size, contentType = PlayerContentTypeFunction(icons)) { index ->
                PlayerItemContent(icons, colorList, appNames, packagesInstalled, packages, selectedPackage, mainViewModel)(this, index)
            }
            // This tile always comes last and opens the list of other players. It is highlighted
            // whenever the selection is blank.
            item {
                // The selection value is passed to this tile so it can decide whether to highlight
                // itself.
                OtherPlayerItem(selectedPackage, mainViewModel)(this)
            }
        }
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ItemDefaultPlayer(
    iconId: Int,
    color: Int,
    appName: String,
    installed: Boolean,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The selected tile takes the secondary colour, and every other tile uses the plain surface
    // colour.
    val backgroundColor =
        if (selected) MaterialTheme.colors.secondary else MaterialTheme.colors.surface
    // Card's enabled follows installed, so a tile for an app that is not installed cannot be
    // tapped.
    Card(
        onClick = onClick,
        modifier = Modifier.padding(8.dp),
        enabled = installed,
        shape = RoundedCornerShape(12.dp),
        backgroundColor = backgroundColor
    ) {
        Column(
            modifier = Modifier
                .width(120.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier.padding(16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The 55dp circle behind the icon uses the app's colour only when the app is
                // installed. Otherwise it falls back to the black_spotify colour.
                Box(
                    modifier = Modifier
                        .size(55.dp)
                        .clip(CircleShape)
                        .background(
                            color = colorResource(
                                id = if (installed) color else R.color.black_spotify
                            )
                        )
                )
                // Installed apps are drawn with Image, which keeps the vector's own colours. Apps
                // that are not installed use Icon with a gray tint, which flattens the logo to one
                // colour.
                if (installed) {
                    Image(
                        imageVector = ImageVector.vectorResource(id = iconId),
                        modifier = Modifier
                            .size(55.dp)
                            .padding(8.dp),
                        contentDescription = null,
                    )
                } else {
                    Icon(
                        imageVector = ImageVector.vectorResource(id = iconId),
                        modifier = Modifier
                            .size(55.dp)
                            .padding(8.dp),
                        contentDescription = null,
                        tint = Color.Gray
                    )
                }
            }

            // Selection takes priority over install state for the text colour: onPrimary if
            // selected, otherwise 80% white if installed, otherwise gray.
            val textColor = if (selected) {
                MaterialTheme.colors.onPrimary
            } else {
                if (installed) {
                    Color.White.copy(alpha = 0.8f)
                } else {
                    Color.Gray
                }
            }
            Text(text = appName,
                modifier = Modifier.padding(bottom = 12.dp),
                color = textColor
            )
        }
    }
}
