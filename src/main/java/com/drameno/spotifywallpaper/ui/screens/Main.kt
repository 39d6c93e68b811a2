/*
 * Builds the app's main screen in Jetpack Compose. Main wraps a Scaffold in a modal bottom-sheet
 * menu, and ContentMain, CustomizeSection, ItemMediaAccess, MenuMain and ItemMainMenu draw the
 * parts from MainViewModel state. State is read from the view model's holders on each composition.
 * User actions go back through view-model setters or through the integer callbacks finishActivity,
 * onActionMain and function. The sheet state and coroutine scope made in Main are shared by the
 * back handler and the top-bar content, so opening and closing the menu act on one state object.
 */
package com.drameno.spotifywallpaper.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Scaffold
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberPermissionState
import com.drameno.spotifywallpaper.R
import com.drameno.spotifywallpaper.ui.components.CheckItem
import com.drameno.spotifywallpaper.viewmodel.MainViewModel
import kotlinx.coroutines.launch

/**
 * Top-level screen. finishActivity goes to both the floating button and the body, and function
 * goes to both the sheet menu and the body, so one integer callback can be triggered from several
 * places.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalAnimationApi::class, ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun Main(
    mainViewModel: MainViewModel,
    finishActivity: (Int) -> Unit,
    function: (Int) -> Unit
) {
    // The sheet starts hidden, so the menu appears only when code calls show or expand on this
    // state. The back handler below watches currentValue to decide whether it should intercept
    // presses.
    val menuSheetState = rememberModalBottomSheetState(initialValue = ModalBottomSheetValue.Hidden)
    // This scope is tied to the composition, so hide() or show() calls launched on it are
    // cancelled if Main leaves the screen.
    val coroutineScope = rememberCoroutineScope()

    // The back press is intercepted while the sheet shows (half or fully expanded), so at other
    // times it falls through to the activity. hide() suspends, so it runs in the composition's
    // coroutine scope.
    BackHandler(enabled = menuSheetState.currentValue != ModalBottomSheetValue.Hidden) {
        coroutineScope.launch {
            menuSheetState.hide()
        }
    }

    ModalBottomSheetLayout(
        sheetState = menuSheetState,
        sheetShape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        sheetBackgroundColor = MaterialTheme.colors.onPrimary,
        sheetContent = {
            MenuMain(mainViewModel = mainViewModel, function = function)
        }
    ) {
        // Created inside the sheet's content lambda and handed only to the top-bar content.
        val listState = rememberLazyListState()
        // This is a resource id, not text; the top-bar content resolves it.
        val title = R.string.app_name
        // Each helper returns a composable lambda that is invoked at once. The body lambda gets
        // the Scaffold's PaddingValues (it), so it can inset itself below the top bar.
        Scaffold(
            topBar = { MainTopBarContent(title, listState, coroutineScope, menuSheetState)() },
            floatingActionButton = { MainFloatingButtonContent(finishActivity)() }
        ) { MainBoxContent(mainViewModel, finishActivity, function)(it) }
    }
}

/**
 * Scrolling list of cards for the main body. Which cards appear depends on whether the
 * notification permission holder is true.
 */
@OptIn(ExperimentalPermissionsApi::class, ExperimentalAnimationApi::class, ExperimentalMaterial3Api::class, ExperimentalMaterialApi::class)
@Composable
fun ContentMain(
    mainViewModel: MainViewModel,
    onActionMain: (Int) -> Unit,
    function: (Int) -> Unit
) {
    // The state holder itself, not its current value, is kept here. notificationItem receives the
    // holder, and the checks below read .value on each recomposition.
    val isGrantedNotificationPermission = mainViewModel.isGrantedNotificationPermission
    val isDangerousManufacturer = mainViewModel.isDangerousManufacturer.value

    val listState: LazyListState = rememberLazyListState()
    val isServiceActive = mainViewModel.wallpaperServiceStatus
    val price = mainViewModel.skuPrices.value[0]
    val mapPurchases = mainViewModel.mapPurchases
    // Premium is true only when the "go_pro" entry exists and holds a non-blank value. A missing
    // key, null, "" or "  " all give false.
    val isPremium = !mapPurchases.value["go_pro"].isNullOrBlank()
    // Tracks the READ_EXTERNAL_STORAGE runtime permission and recomposes when its status changes
    // after a request.
    val storagePermissionState =
        rememberPermissionState(android.Manifest.permission.READ_EXTERNAL_STORAGE)

    // Computed once, when this list first enters composition; later permission changes do not
    // rewrite it on their own. For example, with notifications granted but storage denied it
    // starts as true. The same MutableState is passed to requirementsItem and notificationItem, so
    // a write by either is seen by both.
    val showRequirements =
        remember { mutableStateOf((isGrantedNotificationPermission.value == false) || (storagePermissionState.status != PermissionStatus.Granted)) }
    LazyColumn(
        modifier = Modifier
            .fillMaxSize(),
        state = listState
    ) {
        // Each builder returns a function on LazyItemScope, applied here with (this).
        item {
            requirementsItem(
                showRequirements = showRequirements
            )(this)
        }
        item {
            notificationItem(
                showRequirements = showRequirements,
                isDangerousManufacturer = isDangerousManufacturer,
                notificationGranted = isGrantedNotificationPermission,
                onAction = function,
                mainViewModel = mainViewModel,
                storagePermissionState = storagePermissionState
            )(this)
        }

        // Compared with true explicitly. Any other value hides the service, player and block
        // cards, leaving only the requirements, notification and footer items.
        if (isGrantedNotificationPermission.value == true) {
            item {
                serviceItem(
                    serviceStatus = isServiceActive,
                    purchased = isPremium,
                    skuPrice = price,
                    onActionMain = onActionMain,
                    mainViewModel = mainViewModel
                )(this)
            }
            item {
                playerItem(
                    mainViewModel = mainViewModel,
                )(this)
            }
            item {
                // Builds the block from the view model and calls invoke() on the returned object
                // inside this item's scope.
                with(ContentMainItemBlock(mainViewModel)) { invoke() }
            }
        }

        // The footer is added whatever the permission state, so it is always the last item.
        item {
            contentFooter()
        }
    }
}

/**
 * Two rounded cards of settings: blur switch, blur radius slider and grayscale switch, then
 * keep-wallpaper and lock-screen switches. Every control reads its value from the view model and
 * writes changes back through a view-model method; none keeps local state.
 */
@Composable
fun CustomizeSection(mainViewModel: MainViewModel) {
    val blurEnabled = mainViewModel.blurEnabled.value
    // toInt() truncates. If the view model holds 12.7, the label shows 12 and the slider is drawn
    // at 12.0.
    val blurRadius = mainViewModel.blurRadius.value.toInt()
    val grayEnable = mainViewModel.grayEnabled.value
    val changeLock = mainViewModel.changeLockScreen.value
    val keepWall = mainViewModel.keepWallpaper.value

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // First card, holding the blur and grayscale settings.
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(48.dp))
                .background(MaterialTheme.colors.surface)
                .padding(horizontal = 8.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(id = R.string.enable_blur),
                    modifier = Modifier
                        .padding(end = 16.dp)
                        .weight(1f),
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp,
                    style = MaterialTheme.typography.h6
                )
                // checked comes from the view-model value read above, so the switch moves only
                // after saveBlurEnabled changes that state.
                Switch(
                    checked = blurEnabled,
                    onCheckedChange = {
                        mainViewModel.saveBlurEnabled(it)
                    }
                )
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Continuous slider (steps = 0) over 0 to 25, disabled while blur is off.
                // onValueChange sends every drag position to setBlurRadius. onValueChangeFinished
                // calls saveBlurEnabled(true) once, when the drag ends, and that can happen only
                // while the slider is enabled.
                Slider(
                    value = blurRadius.toFloat(),
                    onValueChange = {
                        mainViewModel.setBlurRadius(it)
                    },
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .weight(1f),
                    enabled = blurEnabled,
                    valueRange = 0f..25f,
                    steps = 0,
                    onValueChangeFinished = {
                        mainViewModel.saveBlurEnabled(
                            true
                        )
                    },
                    colors = SliderDefaults.colors(
                        thumbColor = MaterialTheme.colors.secondaryVariant,
                        activeTrackColor = MaterialTheme.colors.secondaryVariant
                    )
                )
                // A fixed 40dp width keeps the slider's width the same whether the label shows 0
                // or 25. The accent colour marks that blur is active.
                Text(
                    text = blurRadius.toString(),
                    modifier = Modifier.width(40.dp),
                    color = if (blurEnabled) MaterialTheme.colors.secondaryVariant else MaterialTheme.colors.onBackground,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.h6.copy(
                        textAlign = TextAlign.End
                    )
                )
            }

            Spacer(Modifier.height(24.dp))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(id = R.string.gray_scale),
                    modifier = Modifier
                        .padding(end = 16.dp)
                        .weight(1f),
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp,
                    style = MaterialTheme.typography.h6
                )
                Switch(
                    checked = grayEnable,
                    onCheckedChange = {
                        mainViewModel.saveGrayScaleEnabled(it)
                    }
                )
            }
        }

        Spacer(Modifier.height(32.dp))
        // Second card, holding the keep-wallpaper and lock-screen switches and a note below them.
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(48.dp))
                .background(MaterialTheme.colors.surface)
                .padding(horizontal = 8.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(id = R.string.keep_wallpaper),
                    modifier = Modifier
                        .padding(end = 16.dp)
                        .weight(1f),
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp,
                    style = MaterialTheme.typography.h6
                )
                Switch(
                    checked = keepWall,
                    onCheckedChange = {
                        mainViewModel.saveKeepWallpaper(it)
                    }
                )
            }
            Spacer(Modifier.height(32.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(id = R.string.also_change_lock),
                    modifier = Modifier
                        .padding(end = 16.dp)
                        .weight(1f),
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp,
                    style = MaterialTheme.typography.h6
                )
                Switch(
                    checked = changeLock,
                    onCheckedChange = {
                        mainViewModel.saveChangeLockScreen(it)
                    }
                )
            }

            Spacer(Modifier.height(16.dp))
            // Explanatory text under the lock-screen switch, tinted with the theme's secondary
            // colour.
            Text(
                text = stringResource(R.string.this_feature_will_override),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp),
                color = MaterialTheme.colors.secondary
            )
        }
    }
}

/**
 * Permission row for media access. It is shown checked once access is granted and is disabled in
 * that state. CheckItem passes an Int to onClick: 3 opens the app info screen through the view
 * model, and any other value launches the system permission request.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun ItemMediaAccess(
    mainViewModel: MainViewModel,
    storagePermissionState: PermissionState
) {
    CheckItem(
        text = stringResource(id = R.string.media_access),
        subtitle = stringResource(id = R.string.tap_to_grant_access),
        checked = storagePermissionState.status == PermissionStatus.Granted,
        enabled = storagePermissionState.status != PermissionStatus.Granted,
        onClick = {
            when (it) {
                3 -> {
                    mainViewModel.openAppInfo()
                }

                else -> {
                    storagePermissionState.launchPermissionRequest()
                }
            }
        }
    )
}

/**
 * Content of the modal sheet. The Scaffold's padding is applied to the list, and
 * MenuMainListContent returns a LazyListScope extension that is invoked with this to add the menu
 * rows.
 */
@Composable
fun MenuMain(mainViewModel: MainViewModel, function: (Int) -> Unit) {
    Scaffold(
        content = {
            LazyColumn(modifier = Modifier.padding(it)) {
                MenuMainListContent(function, mainViewModel)(this)
            }
        }
    )
}

/**
 * Single 55dp menu row. clickable comes before height and padding in the modifier chain, so the
 * whole row, padding included, responds to taps.
 */
@Composable
fun ItemMainMenu(text: String, icon: ImageVector, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .height(55.dp)
            .padding(horizontal = 24.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // contentDescription is null because the text beside the icon already labels the row.
        Icon(imageVector = icon, contentDescription = null)
        Spacer(Modifier.width(32.dp))
        Text(text = text)
    }
}

/**
 * Bottom space of the main list, so the last card can scroll clear of the floating button.
 */
@Composable
fun contentFooter() {
    Spacer(modifier = Modifier.height(100.dp))
}
