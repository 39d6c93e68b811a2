package com.drameno.spotifywallpaper.extensions

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log

private const val playStoreUrl = "https://play.google.com/store/apps/details?id="

/**
 * Called on the Application context, so every activity starts in a new task.
 */
private fun Context.startNewTask(intent: Intent) {
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

fun Context.openNotificationSettings() {
    startNewTask(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
}

fun Context.openAppSettings() {
    startNewTask(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
}

fun Context.openWebPage(url: String) {
    startNewTask(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

fun Context.composeEmail(email: String, title: String) {
    val intent = Intent(Intent.ACTION_SENDTO).apply {
        // Only e-mail apps answer a mailto: uri.
        data = Uri.parse("mailto:")
        putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        putExtra(Intent.EXTRA_SUBJECT, title)
    }
    startNewTask(intent)
}

fun Context.installFromPlayStore(packageName: String) {
    try {
        startNewTask(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    } catch (e: ActivityNotFoundException) {
        // No store app: the store page opens in the browser instead.
        Log.i("ContextExtensions", "No play store app, opening the web page")
        openWebPage(playStoreUrl + packageName)
    }
}

fun Context.shareApp() {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, playStoreUrl + packageName)
    }
    startNewTask(Intent.createChooser(intent, null))
}
