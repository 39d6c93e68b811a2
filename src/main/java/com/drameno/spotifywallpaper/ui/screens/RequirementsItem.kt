/*
 * Supplies the requirements section header, numbered 1, whose expanded state mirrors
 * showRequirements and whose tap flips that flag.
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

import com.drameno.spotifywallpaper.R
import com.drameno.spotifywallpaper.ui.components.TitleSectionMain

fun requirementsItem(
    showRequirements: MutableState<Boolean>
): @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(24.dp))
    TitleSectionMain(
        1,
        text = stringResource(id = R.string.requirements),
        hasRequirements = true,
        expanded = showRequirements.value
    ) {
        // Flipping this shared MutableState shows or hides the rows that notificationItem wraps in
        // AnimatedVisibility. For example, false becomes true and those rows animate in.
        showRequirements.value = !showRequirements.value
    }
}
