/*
 * Lets the user choose which music app package the view model follows, from installed apps or from
 * the full list of compatible ones. SelectOtherPackage reads the current selections from
 * MainViewModel and reads the name and package lists from string-array resources. It then builds
 * one scrolling list: a two-chip toggle, the app rows, an "other" row and a request link. Tapping
 * a row writes three values to the view model in a fixed order. System back and the top bar's
 * action both call function(1).
 */
package com.drameno.spotifywallpaper.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drameno.spotifywallpaper.R
import com.drameno.spotifywallpaper.ui.components.TopBar
import com.drameno.spotifywallpaper.viewmodel.MainViewModel

/**
 * The caller supplies function and gets 1 when the user leaves this screen, either by back press
 * or from the top bar.
 */
@Composable
fun SelectOtherPackage(
    mainViewModel: MainViewModel,
    function: (Int) -> Unit
) {

    // Local UI state set up with remember, so it starts as true and the installed list shows first
    // each time this screen enters composition.
    val showInstalled = remember { mutableStateOf(true) }
    val packageSelected = mainViewModel.packagePlayerSelected.value
    val otherPackageInstalled = mainViewModel.otherPackageInstalled.value
    // Matched to otherPackageInstalled by index: the name at position i belongs to the package at
    // position i. Both lists must have the same length, or the lookup below goes out of range.
    val otherAppsNameInstalled = mainViewModel.otherAppsNameInstalled.value
    // otherAppsName and otherAppsPackage are also read as parallel arrays, so entries in the two
    // resources must stay in the same order.
    val otherAppsName = stringArrayResource(id = R.array.other_app_name)
    val otherAppsPackage = stringArrayResource(id = R.array.other_package_apps)
    val otherSelected = mainViewModel.otherPackage.value

    // Enabled is always true, so the system back press is always caught here and reported as 1.
    BackHandler(enabled = true) {
        function(1)
    }

    Scaffold(
        topBar = {
            TopBar(
                title = stringResource(id = R.string.select_music_app),
                function = { function(1) }
            )
        }
    ) {

        LazyColumn(
            modifier = Modifier.fillMaxWidth()
        ) {

            item {

                RowSelectShowApps(showInstalled = showInstalled.value) {
                    showInstalled.value = it
                }

            }



            // Rebuilt whenever a chip changes showInstalled, because the list body reads that
            // state.
            if (showInstalled.value) {
                itemsIndexed(otherPackageInstalled) { index, item ->
                    ItemOtherApp(
                        appName = otherAppsNameInstalled[index],
                        enabled = true,
                        selected = otherSelected == item
                    ) {
                        // Calls saveOnlyOnePlayer(true, false), then clears packagePlayerSelected,
                        // then stores this package. This leaves only one of the two selections
                        // non-blank.
                        mainViewModel.saveOnlyOnePlayer(true, false)
                        mainViewModel.setPlayerPackageSelected("")
                        mainViewModel.setAnotherPackage(item)
                    }
                }
            } else {
                // Lists every compatible package, but a row is enabled only if its package is also
                // installed. For example, a package that is in other_package_apps but not in
                // otherPackageInstalled shows at half opacity and ignores taps.
                itemsIndexed(otherAppsPackage) { index, item ->
                    ItemOtherApp(
                        appName = otherAppsName[index],
                        enabled = otherPackageInstalled.contains(item),
                        selected = otherSelected == item
                    ) {
                        mainViewModel.saveOnlyOnePlayer(true, false)
                        mainViewModel.setPlayerPackageSelected("")
                        mainViewModel.setAnotherPackage(item)
                    }
                }
            }

            // This row shows as selected only when both the other package and the player package
            // are blank. Tapping it clears both and passes false as the first flag.
            item {
                ItemOtherApp(
                    appName = stringResource(id = R.string.other),
                    enabled = true,
                    selected = otherSelected.isBlank() && packageSelected.isBlank()
                ) {
                    mainViewModel.saveOnlyOnePlayer(false, false)
                    mainViewModel.setPlayerPackageSelected("")
                    mainViewModel.setAnotherPackage("")
                }
            }

            item {
                Spacer(modifier = Modifier.height(24.dp))
                Text(
                    text = stringResource(id = R.string.request_app),
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // The request action is handed to the view model as-is, with no data
                            // from this screen.
                            mainViewModel.sendRequestSupportApp()
                        }
                        .padding(horizontal = 24.dp, vertical = 16.dp),
                    color = MaterialTheme.colors.secondary
                )
                Spacer(modifier = Modifier.height(24.dp))
            }


        }

    }

}

/**
 * Each chip always reports a fixed value: the first reports true and the second reports false. The
 * chip that matches the current mode is drawn highlighted.
 */
@Composable
fun RowSelectShowApps(
    showInstalled: Boolean,
    function: (Boolean) -> Unit
) {

    Row(
        modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        ChipSelectListApps(
            enabled = showInstalled,
            title = stringResource(id = R.string.installed)
        ) {
            function(true)
        }

        Spacer(modifier = Modifier.width(16.dp))

        ChipSelectListApps(
            enabled = showInstalled.not(),
            title = stringResource(id = R.string.all_apps_compatibles)
        ) {
            function(false)
        }

    }

}

/**
 * Here enabled means the chip is the active one. Clicks are accepted only when it is not active,
 * so tapping the chip already shown does nothing.
 */
@Composable
fun ChipSelectListApps(
    enabled: Boolean,
    title: String,
    function: () -> Unit
) {

    val shape = RoundedCornerShape(15.dp)
    val backColor = if (enabled) MaterialTheme.colors.secondary else MaterialTheme.colors.surface
    val textColor = if (enabled) Color.Black else Color.White

    // Clip comes before background so the fill follows the rounded shape. Padding comes after
    // clickable so the padded area also takes taps.
    Text(
        text = title,
        modifier = Modifier
            .clip(shape)
            .background(backColor)
            .clickable(
                enabled = enabled.not()
            ) {
                function()
            }
            .padding(
                horizontal = 16.dp, vertical = 8.dp
            ),
        color = textColor,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.h6
    )

}

/**
 * Disabled rows are drawn at 0.5 alpha and their click handler is switched off. A check icon
 * appears only when selected is true.
 */
@Composable
fun ItemOtherApp(
    appName: String,
    enabled: Boolean,
    selected: Boolean,
    function: () -> Unit
) {

    val alpha = if (enabled) 1f else 0.5f

    // The Row uses clickable before padding, so taps are caught across the whole row width,
    // including the side padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                enabled = enabled,
                onClick = function
            )
            .padding(horizontal = 24.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // weight(1f) lets the name take the free width, which keeps the check icon at the row's
        // end.
        Text(
            text = appName,
            modifier = Modifier
                .padding(vertical = 16.dp)
                .weight(1f),
            color = Color.White.copy(alpha)
        )

        if (selected) {
            Icon(
                painter = painterResource(id = R.drawable.ic_baseline_check_24),
                contentDescription = null,
                tint = MaterialTheme.colors.secondary
            )
        }

    }

}
