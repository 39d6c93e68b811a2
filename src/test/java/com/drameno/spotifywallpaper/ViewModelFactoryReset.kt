package com.drameno.spotifywallpaper

import androidx.lifecycle.ViewModelProvider
import org.robolectric.util.ReflectionHelpers

/**
 * AndroidViewModelFactory keeps the first Application it is given in a process-wide static; a phone
 * has one Application, but each Robolectric test has a new one, so the previous test's is dropped
 * before the activity starts (else the view model reads and writes an earlier test's preferences).
 */
fun resetViewModelFactory() =
    ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance", null)
